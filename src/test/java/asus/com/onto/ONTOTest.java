/*
 * JUnit 4 tests drive ONTO through its add, remove, save and look-up calls. They check results two
 * ways: by parsing the written RDF/XML back with Rio into a Model, and through ONTO's own look-up
 * methods. Most tests begin from created(), a fresh ONTO after createRDF, and call save before
 * they assert, so the file and the queries see the same state. Expected URIs follow one naming
 * rule: names go under BASE plus entity/ and relations under BASE plus relation/.
 */
package asus.com.onto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openrdf.model.Model;
import org.openrdf.model.URI;
import org.openrdf.model.ValueFactory;
import org.openrdf.model.impl.ValueFactoryImpl;
import org.openrdf.model.vocabulary.OWL;
import org.openrdf.model.vocabulary.RDF;
import org.openrdf.model.vocabulary.RDFS;
import org.openrdf.rio.RDFFormat;
import org.openrdf.rio.Rio;

public class ONTOTest {
    private static final String BASE = "http://example.org/test/";
    /**
     * Builds the URIs and literals compared against the parsed Model.
     */
    private final ValueFactory factory = ValueFactoryImpl.getInstance();

    /**
     * Gives each test its own empty directory, so file names such as "first" cannot collide across
     * tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Classes and instances share this namespace: both Dog and rex are built here.
     */
    private URI entity(String name) {
        return factory.createURI(BASE + "entity/" + name);
    }

    /**
     * Used for class-level and instance-level relations alike.
     */
    private URI relation(String name) {
        return factory.createURI(BASE + "relation/" + name);
    }

    /** Saves with writeAndClose and reads the file back. */
    private Model save(ONTO onto, String name) throws Exception {
        // The name carries no extension; writeAndClose adds .rdf, which is the file opened next.
        String path = folder.getRoot() + "/" + name;
        onto.writeAndClose(path);
        FileInputStream in = new FileInputStream(path + ".rdf");
        try {
            // BASE is passed so relative references in the file resolve to the same URIs that
            // entity() and relation() build.
            return Rio.parse(in, BASE, RDFFormat.RDFXML);
        }
        finally {
            in.close();
        }
    }

    private ONTO created() {
        ONTO onto = new ONTO();
        onto.createRDF(BASE);
        return onto;
    }

    @Test
    public void createThenClose() throws Exception {
        // Look-ups answer after a save. After closeRDF they return an empty list rather than
        // failing.
        ONTO onto = created();
        onto.addInstanceRelation("rex", "likes", "fido");
        save(onto, "start");
        assertEquals(Arrays.asList("rex"), onto.getInstanceEntity1("likes", "fido"));
        onto.closeRDF();
        assertEquals(Collections.emptyList(), onto.getInstanceEntity1("likes", "fido"));
    }

    @Test
    public void classHierarchy() throws Exception {
        ONTO onto = created();
        // The superclass comes first, so the triple reads Dog subClassOf Animal, and both classes
        // are declared as rdfs:Class.
        onto.addClassSubClass("Animal", "Dog");
        Model model = save(onto, "hierarchy");
        assertTrue(model.contains(entity("Dog"), RDFS.SUBCLASSOF, entity("Animal")));
        assertTrue(model.contains(entity("Animal"), RDF.TYPE, RDFS.CLASS));
        assertTrue(model.contains(entity("Dog"), RDF.TYPE, RDFS.CLASS));
    }

    @Test
    public void relationSchemaAndLookUps() throws Exception {
        ONTO onto = created();
        onto.addClassRelation("Dog", "chases", "Cat");
        // A string range is stored as the plain literal "text", not as a URI, and getClsssEntity2
        // returns that text.
        onto.addClassRelationString("Dog", "name", "text");
        Model model = save(onto, "schema");
        assertTrue(model.contains(relation("chases"), RDF.TYPE, OWL.OBJECTPROPERTY));
        assertTrue(model.contains(relation("name"), RDFS.RANGE, factory.createLiteral("text")));
        // getClassEntity1 takes a relation and a range and gives the domains; getClsssEntity2
        // takes a domain and a relation and gives the ranges.
        assertEquals(Arrays.asList("Dog"), onto.getClassEntity1("chases", "Cat"));
        assertEquals(Arrays.asList("Cat"), onto.getClsssEntity2("Dog", "chases"));
        assertEquals(Arrays.asList("text"), onto.getClsssEntity2("Dog", "name"));
    }

    @Test
    public void instances() throws Exception {
        ONTO onto = created();
        onto.addClassInstance("Dog", "rex");
        Model model = save(onto, "instances");
        assertTrue(model.contains(entity("rex"), RDF.TYPE, entity("Dog")));
    }

    @Test
    public void factsAndLookUps() throws Exception {
        ONTO onto = created();
        onto.addInstanceRelation("rex", "likes", "fido");
        // The literal comes back from getInstanceEntity2 as its text, "Rex".
        onto.addInstanceRelationString("rex", "name", "Rex");
        save(onto, "facts");
        assertEquals(Arrays.asList("fido"), onto.getInstanceEntity2("rex", "likes"));
        assertEquals(Arrays.asList("rex"), onto.getInstanceEntity1("likes", "fido"));
        assertEquals(Arrays.asList("Rex"), onto.getInstanceEntity2("rex", "name"));
    }

    @Test
    public void multipleConditionLookUps() throws Exception {
        ONTO onto = created();
        onto.addInstanceRelation("rex", "likes", "fido");
        onto.addInstanceRelation("rex", "owns", "ball");
        onto.addInstanceRelation("max", "likes", "fido");
        onto.addInstanceRelation("max", "likes", "bone");
        save(onto, "multi");

        // Keys are relations, values are objects, and the result is the subjects meeting all
        // pairs. likes fido gives rex and max, owns ball gives rex, and the intersection is rex.
        HashMap<String, String> byRelation = new HashMap<String, String>();
        byRelation.put("likes", "fido");
        byRelation.put("owns", "ball");
        assertEquals(Arrays.asList("rex"), onto.getInstanceEntity1MultipleCondition(byRelation));

        // Here keys are subjects and values are relations, and the result is the shared objects.
        // rex likes fido; max likes fido and bone; only fido is common.
        HashMap<String, String> byEntity = new HashMap<String, String>();
        byEntity.put("rex", "likes");
        byEntity.put("max", "likes");
        assertEquals(Arrays.asList("fido"), onto.getInstanceEntity2MultipleCondition(byEntity));
    }

    @Test
    public void saveThenLoad() throws Exception {
        ONTO onto = created();
        onto.addClassRelation("Dog", "chases", "Cat");
        onto.addInstanceRelation("rex", "chases", "tom");
        save(onto, "saved");
        onto.closeRDF();

        ONTO loaded = new ONTO();
        // connectRDF takes the same extension-less path that save used.
        loaded.connectRDF(BASE, folder.getRoot() + "/saved");
        assertEquals(Arrays.asList("Cat"), loaded.getClsssEntity2("Dog", "chases"));
        assertEquals(Arrays.asList("tom"), loaded.getInstanceEntity2("rex", "chases"));

        // a missing file is reported, not dropped
        PrintStream stdout = System.out;
        // System.out is swapped so the message can be captured, and restored in finally so later
        // tests still print.
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            new ONTO().connectRDF(BASE, folder.getRoot() + "/missing");
        }
        finally {
            System.setOut(stdout);
        }
        // Loading a file that does not exist prints a message naming the file instead of throwing.
        assertTrue(printed.toString().contains("missing.rdf"));
    }

    /** Also the rule that a save, a remove and a save do not bring the removed triple back. */
    @Test
    public void removeThenSave() throws Exception {
        ONTO onto = created();
        onto.addClassInstance("Dog", "rex");
        onto.addClassRelation("Dog", "chases", "Cat");
        onto.addInstanceRelation("rex", "chases", "tom");
        save(onto, "before");

        // These removals follow a first save, so the second file shows whether already-saved
        // triples really go.
        onto.removeClassInstance("Dog", "rex");
        onto.removeClassRelation("Dog", "chases", "Cat");
        onto.removeInstanceRelation("rex", "chases", "tom");
        Model model = save(onto, "after");
        assertFalse(model.contains(entity("rex"), RDF.TYPE, entity("Dog")));
        // The wildcard match means no triple has chases as subject, so removing the class relation
        // also drops the property's declarations.
        assertFalse(model.contains(relation("chases"), null, null));
        assertFalse(model.contains(entity("rex"), relation("chases"), entity("tom")));
        assertEquals(Collections.emptyList(), onto.getInstanceEntity2("rex", "chases"));
    }

    @Test
    public void samePairIsQueuedAndSavedOnce() throws Exception {
        ONTO onto = created();
        onto.addClassInstance("Dog", "rex");
        onto.addClassInstance("Dog", "rex");
        onto.addInstanceRelation("rex", "likes", "fido");
        onto.addInstanceRelation("rex", "likes", "fido");
        // Adding the same pair twice queues it once, so two distinct adds leave two pending
        // statements.
        assertEquals(2, onto.statements.size());
        // The file holds just those two triples.
        assertEquals(2, save(onto, "once").size());
        onto.addInstanceRelation("rex", "likes", "fido");
        // A pair that is already saved is not queued again.
        assertEquals(0, onto.statements.size());
    }

    @Test
    public void savedRelationGainsASecondPair() throws Exception {
        ONTO onto = created();
        onto.addClassRelation("Dog", "chases", "Cat");
        save(onto, "first");
        // The chases relation was already saved with Dog to Cat, and this adds a second domain and
        // range to it.
        onto.addClassRelation("Cat", "chases", "Mouse");
        save(onto, "second");
        // Domains and ranges are collected per relation, not per pair, so the range Mouse yields
        // both Dog and Cat. Sets are used because the order is not fixed.
        assertEquals(new HashSet<String>(Arrays.asList("Dog", "Cat")), new HashSet<String>(onto.getClassEntity1("chases", "Mouse")));
        assertEquals(new HashSet<String>(Arrays.asList("Cat", "Mouse")), new HashSet<String>(onto.getClsssEntity2("Cat", "chases")));
    }

    @Test
    public void removeClassRelationDropsOnlyUnusedClasses() throws Exception {
        ONTO onto = created();
        // Animal is used by both the subclass link and the relation, while Cat appears only in the
        // relation.
        onto.addClassSubClass("Animal", "Dog");
        onto.addClassRelation("Cat", "chases", "Animal");
        save(onto, "classes");
        onto.removeClassRelation("Cat", "chases", "Animal");
        Model model = save(onto, "pruned");
        // Cat is dropped from the file and from existsClass because nothing else uses it. Animal
        // stays because the subclass link still refers to it.
        assertFalse(model.contains(entity("Cat"), RDF.TYPE, RDFS.CLASS));
        assertTrue(model.contains(entity("Animal"), RDF.TYPE, RDFS.CLASS));
        // existsClass holds full URI strings, hence stringValue().
        assertFalse(onto.existsClass.contains(entity("Cat").stringValue()));
        assertTrue(onto.existsClass.contains(entity("Animal").stringValue()));
    }

    @Test
    public void lookUpsBeforeStartAreEmpty() {
        // There is no createRDF or connectRDF here, and every look-up form still returns an empty
        // list.
        ONTO onto = new ONTO();
        HashMap<String, String> condition = new HashMap<String, String>();
        condition.put("likes", "fido");
        assertEquals(Collections.emptyList(), onto.getClassEntity1("chases", "Cat"));
        assertEquals(Collections.emptyList(), onto.getInstanceEntity2("rex", "likes"));
        assertEquals(Collections.emptyList(), onto.getInstanceEntity1MultipleCondition(condition));
    }
}
