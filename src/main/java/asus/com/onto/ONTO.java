/*
 * Builds and queries an RDF ontology held in an in-memory openrdf repository, turning plain names
 * into URIs made of a base URI followed by "entity/" or "relation/". The add methods check name
 * caches and the repository, then queue new triples in an ordered set. writeAndClose adds that
 * queue to the repository and writes everything to an RDF/XML file. The remove methods act on the
 * repository at once and drop the matching cache keys, while the get methods run SPARQL queries
 * with bound values and return short names. createRDF or connectRDF must run first to set the base
 * URI and open the connection, and closeRDF ends the session.
 */
package asus.com.onto;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;

import org.openrdf.model.Literal;
import org.openrdf.model.Statement;
import org.openrdf.model.URI;
import org.openrdf.model.ValueFactory;
import org.openrdf.model.impl.ValueFactoryImpl;
import org.openrdf.model.vocabulary.OWL;
import org.openrdf.model.vocabulary.RDF;
import org.openrdf.model.vocabulary.RDFS;
import org.openrdf.query.BindingSet;
import org.openrdf.query.QueryLanguage;
import org.openrdf.query.TupleQuery;
import org.openrdf.query.TupleQueryResult;
import org.openrdf.repository.Repository;
import org.openrdf.repository.RepositoryConnection;
import org.openrdf.repository.RepositoryResult;
import org.openrdf.repository.sail.SailRepository;
import org.openrdf.rio.RDFFormat;
import org.openrdf.rio.RDFWriter;
import org.openrdf.rio.Rio;
import org.openrdf.sail.memory.MemoryStore;

/**
 * One instance holds a single repository, its connection, the pending queue and four caches, and
 * every method shares this state. The result of an add therefore depends on what was added,
 * written or removed before it.
 */
public class ONTO {
    /**
     * Replaced by a new in-memory store on each createRDF or connectRDF call.
     */
    private Repository repo;
    /**
     * Null until createRDF or connectRDF succeeds. Until then an add method stops at its first
     * repository query with a swallowed exception, keeping whatever it queued before that point.
     */
    private RepositoryConnection connection;
    /**
     * Statements waiting to be added, in the order they were queued. The duplicate checks below
     * query the repository, so they do not see anything already queued here. Being a set, the
     * queue keeps one copy of a statement that is queued again.
     */
    LinkedHashSet<Statement> statements;

    /**
     * Holds full class URI strings such as URI + "entity/Dog". Each remove looks up a key in the
     * format its matching add used.
     */
    HashSet<String> existsClass = new HashSet<String>();
    /**
     * Keys are raw names joined by single spaces: "Class SubClass" from addClassSubClass, and
     * "Concept1 Relation Concept2" from the two class-relation adders. The value is always 1 and
     * only presence is tested.
     */
    HashMap<String, Integer> existsClassRelation = new HashMap<String, Integer>();

    /**
     * Keys are the class URI and the instance URI joined by a space, built the same way in
     * addClassInstance and removeClassInstance.
     */
    HashMap<String, Integer> existsInstance = new HashMap<String, Integer>();
    /**
     * Keys are subject, predicate and object joined by spaces, as built by the two
     * instance-relation add methods and by removeInstanceRelation.
     */
    HashMap<String, Integer> existsInstanceRelation = new HashMap<String, Integer>();

    /**
     * Base prefix for every generated URI; nothing adds a separator after it, so it should end in
     * one such as '/'. It is set only by createRDF and connectRDF.
     */
    private String URI;

    /**
     * Only the queue is created here; no repository exists until createRDF or connectRDF is
     * called.
     */
    public ONTO() {
        statements = new LinkedHashSet<Statement>();
    }



    /**
     * Starts an empty ontology. Any earlier repository and connection are replaced, while the
     * queue and the caches keep their contents.
     */
    public void createRDF(String URI) {
        this.URI = URI;
        repo = new SailRepository(new MemoryStore());
        try {
            repo.initialize();
            connection = repo.getConnection();
        }
        catch(Exception e) {
            // A failure is only printed. On a first call the connection is left null; otherwise it
            // still points at the previous store.
            System.out.println(e.toString());
        }
    }

    /**
     * Queues "SubClass rdfs:subClassOf Class", plus an rdfs:Class type triple for either name when
     * needed. Exceptions are swallowed, so a failure leaves queued whatever was added before it.
     */
    public void addClassSubClass(String Class, String SubClass) {

        try {
            // With a base ending in '/', Class "Animal" becomes base + "entity/Animal".
            String concept1String = URI + "entity/" + Class;
            String concept2String = URI + "entity/" + SubClass;

            ValueFactory factory = ValueFactoryImpl.getInstance();
            URI concept1 = factory.createURI(concept1String);
            URI concept2 = factory.createURI(concept2String);

            // When the URI is cached as a class, the repository is asked as well. A type triple
            // that was removed from the store is queued again. A triple that is only queued and
            // not yet in the store counts as absent here; the queue then keeps its one copy.
            if(existsClass.contains(concept1.stringValue()) == true) {
                // The count is only compared with zero, so this loop just checks whether any
                // matching triple exists.
                int alreadyExistsClassEntity = 0;
                RepositoryResult<Statement> newClassEntity1 = connection.getStatements(concept1, RDF.TYPE, RDFS.CLASS, true);
                while (newClassEntity1.hasNext()) {
                    newClassEntity1.next();
                    alreadyExistsClassEntity++;
                }
                if (alreadyExistsClassEntity == 0) {
                    statements.add(factory.createStatement(concept1, RDF.TYPE, RDFS.CLASS));
                    existsClass.add(concept1.stringValue());
                }
            }
            else {
                // On the first sight of this URI in this instance, the type triple is queued
                // without asking the store. A class loaded by connectRDF is therefore queued again
                // and written twice by the next writeAndClose.
                statements.add(factory.createStatement(concept1, RDF.TYPE, RDFS.CLASS));
                existsClass.add(concept1.stringValue());
            }


            // The subclass name goes through the same cache-then-store check as the parent above.
            if(existsClass.contains(concept2.stringValue()) == true) {
                int alreadyExistsClassEntity = 0;
                RepositoryResult<Statement> newClassEntity2= connection.getStatements(concept2, RDF.TYPE, RDFS.CLASS, true);
                while (newClassEntity2.hasNext()) {
                    newClassEntity2.next();
                    alreadyExistsClassEntity++;
                }
                if (alreadyExistsClassEntity == 0) {
                    statements.add(factory.createStatement(concept2, RDF.TYPE, RDFS.CLASS));
                    existsClass.add(concept2.stringValue());
                }
            }
            else {
                statements.add(factory.createStatement(concept2, RDF.TYPE, RDFS.CLASS));
                existsClass.add(concept2.stringValue());
            }



            // The key is built from raw names, not URIs, so the same pair under a different base
            // URI shares one entry.
            String classString = Class + " " + SubClass;

            if(existsClassRelation.get(classString) == null) {
                // The subclass is the subject and the parent the object; the trailing true also
                // counts inferred statements.
                RepositoryResult<Statement> newStatement = connection.getStatements(concept2, RDFS.SUBCLASSOF, concept1, true);
                int alreadyExists = 0;
                while(newStatement.hasNext()) {
                    newStatement.next();
                    alreadyExists++;

                }
                // When the store already has the triple, nothing is cached, so later calls for
                // this pair keep querying the store.
                if (alreadyExists == 0) {
                    statements.add(factory.createStatement(concept2, RDFS.SUBCLASSOF, concept1));
                    existsClassRelation.put(classString, 1);
                }

            }

        }
        catch(Exception e) {

        }

    }

    /**
     * Declares Relation an owl:ObjectProperty with Concept1 as domain and Concept2 as range,
     * making both names classes first. Errors are swallowed.
     */
    public void addClassRelation(String Concept1, String Relation, String Concept2) {
        try {
            String concept1String = URI + "entity/" + Concept1;
            String concept2String = URI + "entity/" + Concept2;
            String relationString = URI + "relation/" + Relation;

            ValueFactory factory = ValueFactoryImpl.getInstance();
            URI concept1 = factory.createURI(concept1String);
            URI concept2 = factory.createURI(concept2String);
            URI relation = factory.createURI(relationString);

            // This is the same two-step class check as in addClassSubClass: a cached URI is queued
            // again only when its type triple is missing from the store.
            if(existsClass.contains(concept1.stringValue()) == true) {
                int alreadyExistsClassEntity = 0;
                RepositoryResult<Statement> newClassEntity1 = connection.getStatements(concept1, RDF.TYPE, RDFS.CLASS, true);
                while (newClassEntity1.hasNext()) {
                    newClassEntity1.next();
                    alreadyExistsClassEntity++;
                }
                if (alreadyExistsClassEntity == 0) {
                    statements.add(factory.createStatement(concept1, RDF.TYPE, RDFS.CLASS));
                    existsClass.add(concept1.stringValue());
                }
            }
            else {
                statements.add(factory.createStatement(concept1, RDF.TYPE, RDFS.CLASS));
                existsClass.add(concept1.stringValue());
            }


            if(existsClass.contains(concept2.stringValue()) == true) {
                int alreadyExistsClassEntity = 0;
                RepositoryResult<Statement> newClassEntity2= connection.getStatements(concept2, RDF.TYPE, RDFS.CLASS, true);
                while (newClassEntity2.hasNext()) {
                    newClassEntity2.next();
                    alreadyExistsClassEntity++;
                }
                if (alreadyExistsClassEntity == 0) {
                    statements.add(factory.createStatement(concept2, RDF.TYPE, RDFS.CLASS));
                    existsClass.add(concept2.stringValue());
                }
            }
            else {
                statements.add(factory.createStatement(concept2, RDF.TYPE, RDFS.CLASS));
                existsClass.add(concept2.stringValue());
            }


            // Example key: "Dog eats Meat" for Concept1 "Dog", Relation "eats" and Concept2
            // "Meat".
            String RelationString = Concept1 + " " + Relation + " " + Concept2;

            if(existsClassRelation.get(RelationString) == null) {
                int alreadyExistsRelation = 0;
                int alreadyExistsDomain = 0;
                int alreadyExistsRange = 0;
                // Three separate counts are needed. The property triple is shared by every pair
                // using this relation, and a domain or range triple can be shared with other pairs
                // that have the same subject or object class.
                RepositoryResult<Statement> newStatementRelation = connection.getStatements(relation, RDF.TYPE, OWL.OBJECTPROPERTY, true);
                while(newStatementRelation.hasNext()) {
                    newStatementRelation.next();
                    alreadyExistsRelation++;
                }
                RepositoryResult<Statement> newStatementDomain = connection.getStatements(relation, RDFS.DOMAIN, concept1, true);
                while(newStatementDomain.hasNext()) {
                    newStatementDomain.next();
                    alreadyExistsDomain++;
                }
                RepositoryResult<Statement> newStatementRange = connection.getStatements(relation, RDFS.RANGE, concept2, true);
                while(newStatementRange.hasNext()) {
                    newStatementRange.next();
                    alreadyExistsRange++;
                }
                // Each of the three triples is queued when it is not in the store yet, so a
                // relation can gain a further domain and range pair.
                if(alreadyExistsRelation == 0) {
                    statements.add(factory.createStatement(relation, RDF.TYPE, OWL.OBJECTPROPERTY));
                }
                if(alreadyExistsDomain == 0) {
                    statements.add(factory.createStatement(relation, RDFS.DOMAIN, concept1));
                }
                if(alreadyExistsRange == 0) {
                    statements.add(factory.createStatement(relation, RDFS.RANGE, concept2));
                }
                // The key is cached even when all three triples were already stored, unlike
                // addClassSubClass, so a repeat call skips the store queries.
                existsClassRelation.put(RelationString, 1);



            }


        }
        catch(Exception e) {

        }
    }

    /**
     * Works like addClassRelation, but Concept2 stays a plain literal: the range triple points at
     * that text and no class is made for it.
     */
    public void addClassRelationString(String Concept1, String Relation, String Concept2) {
        try {
            String concept1String = URI + "entity/" + Concept1;
            String relationString = URI + "relation/" + Relation;

            ValueFactory factory = ValueFactoryImpl.getInstance();
            URI concept1 = factory.createURI(concept1String);
            // getClsssEntity2 later returns such a literal range as its text, through that
            // method's Literal branch.
            Literal concept2 = factory.createLiteral(Concept2);
            URI relation = factory.createURI(relationString);

            if(existsClass.contains(concept1.stringValue()) == true) {
                int alreadyExistsClassEntity = 0;
                RepositoryResult<Statement> newClassEntity = connection.getStatements(concept1, RDF.TYPE, RDFS.CLASS, true);
                while (newClassEntity.hasNext()) {
                    newClassEntity.next();
                    alreadyExistsClassEntity++;
                }
                if (alreadyExistsClassEntity == 0) {
                    statements.add(factory.createStatement(concept1, RDF.TYPE, RDFS.CLASS));
                    existsClass.add(concept1.stringValue());
                }
            }
            else {
                statements.add(factory.createStatement(concept1, RDF.TYPE, RDFS.CLASS));
                existsClass.add(concept1.stringValue());
            }

            // The key uses the raw text, so "Dog name Rex" built here and by addClassRelation is
            // the same key, and whichever runs second skips its store checks.
            String RelationString = Concept1 + " " + Relation + " " + Concept2;

            if(existsClassRelation.get(RelationString) == null) {
                int alreadyExistsRelation = 0;
                int alreadyExistsDomain = 0;
                int alreadyExistsRange = 0;
                RepositoryResult<Statement> newStatementRelation = connection.getStatements(relation, RDF.TYPE, OWL.OBJECTPROPERTY, true);
                while(newStatementRelation.hasNext()) {
                    newStatementRelation.next();
                    alreadyExistsRelation++;
                }
                RepositoryResult<Statement> newStatementDomain = connection.getStatements(relation, RDFS.DOMAIN, concept1, true);
                while(newStatementDomain.hasNext()) {
                    newStatementDomain.next();
                    alreadyExistsDomain++;
                }
                // The range lookup matches the literal itself, so only a range with the same text
                // counts as existing.
                RepositoryResult<Statement> newStatementRange = connection.getStatements(relation, RDFS.RANGE, concept2, true);
                while(newStatementRange.hasNext()) {
                    newStatementRange.next();
                    alreadyExistsRange++;
                }
                if(alreadyExistsRelation == 0) {
                    statements.add(factory.createStatement(relation, RDF.TYPE, OWL.OBJECTPROPERTY));
                }
                if(alreadyExistsDomain == 0) {
                    statements.add(factory.createStatement(relation, RDFS.DOMAIN, concept1));
                }
                if(alreadyExistsRange == 0) {
                    statements.add(factory.createStatement(relation, RDFS.RANGE, concept2));
                }
                existsClassRelation.put(RelationString, 1);

            }

        }
        catch(Exception e) {

        }

    }

    /**
     * Queues "InstanceName rdf:type ClassName". Unlike the class methods, it adds no rdfs:Class
     * triple for ClassName.
     */
    public void addClassInstance(String ClassName, String InstanceName) {
        try {
            String instance_string = URI + "entity/" + InstanceName;
            String class_string = URI + "entity/" + ClassName;
            ValueFactory factory = ValueFactoryImpl.getInstance();
            URI classEntity = factory.createURI(class_string);
            URI instance = factory.createURI(instance_string);

            // String concatenation uses each URI's text form; removeClassInstance builds the
            // identical key.
            String instanceString = classEntity + " " + instance;

            if (existsInstance.get(instanceString) == null) {
                // The instance is the subject and the class the object.
                RepositoryResult<Statement> newStatement = connection.getStatements(instance, RDF.TYPE, classEntity, true);
                int alreadyExists = 0;
                while (newStatement.hasNext()) {
                    newStatement.next();
                    alreadyExists++;

                }
                // Only a new triple is cached. One already in the store stays uncached and is
                // queried again on the next call.
                if (alreadyExists == 0) {
                    statements.add(factory.createStatement(instance, RDF.TYPE, classEntity));
                    existsInstance.put(instanceString, 1);
                }
            }
        }
        catch(Exception e) {

        }
    }

    /**
     * Queues one triple linking two entity URIs through a relation URI, skipping it when the cache
     * or the store already has it.
     */
    public void addInstanceRelation(String Entity1, String Relation, String Entity2) {
        try {
            String subject_string = URI + "entity/" + Entity1;
            String predicate_string = URI + "relation/" + Relation;
            String object_string = URI + "entity/" + Entity2;

            ValueFactory factory = ValueFactoryImpl.getInstance();
            URI subject = factory.createURI(subject_string);
            URI predicate = factory.createURI(predicate_string);
            URI object = factory.createURI(object_string);

            // With base b, the key is b + "entity/Dog " + b + "relation/eats " + b + "entity/Meat"
            // for Dog, eats and Meat.
            String spoString = subject + " " + predicate + " " + object ;

            if (existsInstanceRelation.get(spoString) == null) {
                // This is an exact triple lookup; the trailing true also counts inferred
                // statements.
                RepositoryResult<Statement> newStatement = connection.getStatements(subject, predicate, object, true);
                int alreadyExists = 0;
                while (newStatement.hasNext()) {
                    newStatement.next();
                    alreadyExists++;

                }
                if (alreadyExists == 0) {
                    statements.add(factory.createStatement(subject, predicate, object));
                    existsInstanceRelation.put(spoString, 1);
                }
            }
        }
        catch(Exception e) {

        }
    }

    /**
     * Works like addInstanceRelation, but the object is a plain literal made from Entity2's text
     * rather than an entity URI.
     */
    public void addInstanceRelationString(String Entity1, String Relation, String Entity2) {
        try {
            String subject_string = URI + "entity/" + Entity1;
            String predicate_string = URI + "relation/" + Relation;

            ValueFactory factory = ValueFactoryImpl.getInstance();
            URI subject = factory.createURI(subject_string);
            URI predicate = factory.createURI(predicate_string);
            Literal object = factory.createLiteral(Entity2);

            // The literal's text form differs from any entity URI, so a literal object and an
            // entity of the same name get separate keys. removeInstanceRelation only builds URI
            // keys, so it never clears these.
            String spoString = subject + " " + predicate + " " + object ;

            if (existsInstanceRelation.get(spoString) == null) {
                RepositoryResult<Statement> newStatement = connection.getStatements(subject, predicate, object, true);
                int alreadyExists = 0;
                while (newStatement.hasNext()) {
                    newStatement.next();
                    alreadyExists++;

                }
                if (alreadyExists == 0) {
                    statements.add(factory.createStatement(subject, predicate, object));
                    existsInstanceRelation.put(spoString, 1);
                }
            }
        }
        catch(Exception e) {

        }
    }

    /**
     * Writes "<fileName>.rdf" as RDF/XML, the store's statements first and the queued ones after.
     * It also commits the queue to the repository and then clears the queue. A queued statement
     * that is already in the store is written twice. Despite its name, the connection stays open.
     */
    public void writeAndClose(String fileName) {
        try {
            // A file with this name that already exists is overwritten.
            FileOutputStream out = new FileOutputStream(fileName + ".rdf");
            RDFWriter writer = Rio.createWriter(RDFFormat.RDFXML, out);
            writer.startRDF();
            // Null subject, predicate and object act as wildcards, so every stored statement is
            // written before the queue is added.
            RepositoryResult<Statement> oldStatement = connection.getStatements(null, null, null, true);
            while(oldStatement.hasNext()) {
                Statement st = oldStatement.next();
                writer.handleStatement(st);

            }
            // Adding only after the store has been written keeps queued statements out of the
            // first loop. A statement already stored is not duplicated in the store itself.
            connection.add(statements);
            for(Statement st : statements) {
                writer.handleStatement(st);
            }
            // After the clear, the next writeAndClose writes only the stored statements plus
            // anything queued later.
            statements.clear();

            writer.endRDF();

            out.close();
        }
        catch(Exception e) {
            // An error before the clear leaves the queue intact for the next call; an error after
            // it finds the queue already moved into the store.
            System.out.println(e);
        }

    }

    /**
     * Removes "InstanceName rdf:type ClassName" from the store only. A matching triple still
     * waiting in the queue is added at the next writeAndClose.
     */
    public void removeClassInstance(String ClassName, String InstanceName) {
        try {
            String Class_string = URI + "entity/" + ClassName;
            String Instance_string = URI + "entity/" + InstanceName;

            ValueFactory factory = ValueFactoryImpl.getInstance();
            URI classEntity = factory.createURI(Class_string);
            URI instance = factory.createURI(Instance_string);

            connection.remove(connection.getStatements(instance, RDF.TYPE, classEntity, true));

            String InstanceString =  classEntity + " " + instance;
            // Dropping the key lets a later addClassInstance queue the triple again.
            existsInstance.remove(InstanceString);


        }
        catch(Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Removes a relation's property, domain and range triples, then drops either class that
     * nothing else points at.
     */
    public void removeClassRelation(String Entity1, String Relation, String Entity2) {
        try {
            String Entity1_string = URI + "entity/" + Entity1;
            String Relation_string = URI + "relation/" + Relation;
            String Entity2_string = URI + "entity/" + Entity2;


            ValueFactory factory = ValueFactoryImpl.getInstance();

            URI entity1 = factory.createURI(Entity1_string);
            URI relation = factory.createURI(Relation_string);
            URI entity2 = factory.createURI(Entity2_string);

            // The owl:ObjectProperty triple is removed even when other domain and range pairs of
            // the same relation remain in the store.
            connection.remove(connection.getStatements(relation, RDF.TYPE, OWL.OBJECTPROPERTY, true));
            connection.remove(connection.getStatements(relation, RDFS.DOMAIN, entity1, true));
            connection.remove(connection.getStatements(relation, RDFS.RANGE, entity2, true));

            // same key format as used by addClassRelation
            String ClassRelationString = Entity1 + " " + Relation + " " + Entity2;
            existsClassRelation.remove(ClassRelationString);


            // Counts statements that still have each entity as their object. An entity that
            // nothing points at any more, and that is no subclass, loses its rdfs:Class triple.
            RepositoryResult<Statement> oldStatement1 = connection.getStatements(null, null, entity1, true);

            int entity1Counter = 0;
            int entity2Counter = 0;

            // The rdf:type rdfs:Class triple has the entity as its subject, so it is not counted
            // here; a range, domain, instance type or superclass link is. Example: with "Beef
            // rdfs:subClassOf Meat" stored, Meat counts 1 and stays a class.
            while(oldStatement1.hasNext()) {
                oldStatement1.next();
                entity1Counter++;
            }
            // The counts come after the removals above, so this relation's own domain and range
            // triples no longer count toward either entity.
            RepositoryResult<Statement> oldStatement2 = connection.getStatements(null, null, entity2, true);
            while(oldStatement2.hasNext()) {
                oldStatement2.next();
                entity2Counter++;
            }

            // The hasStatement check keeps an entity that is itself a subclass, since that link
            // has it as subject and the count misses it.
            if(entity1Counter == 0 && !connection.hasStatement(entity1, RDFS.SUBCLASSOF, null, true))  {

                // The class triple leaves the store only; if it is still queued, it returns at the
                // next writeAndClose.
                connection.remove(connection.getStatements(entity1, RDF.TYPE, RDFS.CLASS, true));
                // existsClass holds full URIs, as the add methods store them
                existsClass.remove(entity1.stringValue());
            }
            if(entity2Counter == 0 && !connection.hasStatement(entity2, RDFS.SUBCLASSOF, null, true)) {
                connection.remove(connection.getStatements(entity2, RDF.TYPE, RDFS.CLASS, true));
                existsClass.remove(entity2.stringValue());
            }



        }
        catch(Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Removes one entity-to-entity triple from the store, along with its cache key. The object is
     * built as a URI, so a literal triple from addInstanceRelationString does not match.
     */
    public void removeInstanceRelation(String Entity1, String Relation, String Entity2) {
        try {
            String Entity1_string = URI + "entity/" + Entity1;
            String Relation_string = URI + "relation/" + Relation;
            String Entity2_string = URI + "entity/" + Entity2;


            ValueFactory factory = ValueFactoryImpl.getInstance();

            URI entity1 = factory.createURI(Entity1_string);
            URI relation = factory.createURI(Relation_string);
            URI entity2 = factory.createURI(Entity2_string);

            connection.remove(connection.getStatements(entity1, relation, entity2, true));

            // This uses the same key layout as addInstanceRelation, so a later add of this triple
            // queries the store and queues it again.
            String InstanceRelationString = entity1 + " " + relation + " " + entity2;
            existsInstanceRelation.remove(InstanceRelationString);

        }
        catch(Exception e) {
            System.out.println(e);
        }
    }


    /**
     * Loads "<fileName>.rdf" as RDF/XML into a new in-memory store, using URI as the base. Any
     * failure is printed; a missing or malformed file leaves the store empty. The caches are not
     * rebuilt, so duplicate checks rely on the store queries.
     */
    public void connectRDF(String URI, String fileName) {
        // The base URI is set before the try, so it changes even when loading fails.
        this.URI = URI;
        try {
            File file = new File(fileName + ".rdf");
            // Any earlier store is replaced. The queue keeps statements queued before this call,
            // and the next writeAndClose adds them to the new store.
            repo = new SailRepository(new MemoryStore());
            repo.initialize();
            connection = repo.getConnection();
            // The base URI resolves relative references found in the file.
            connection.add(file, URI, RDFFormat.RDFXML);
        }
        catch(Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Returns the short names of every rdfs:range recorded for the relation, literal ranges
     * included.
     */
    public ArrayList<String> getClsssEntity2(String entity1, String relation) {
        ArrayList<String> ResultList = new ArrayList<String>();
        String entityURI = URI + "entity/";
        String relationURI = URI + "relation/";

        try {
            // The PREFIX lines only embed the base URI text; the relation itself is matched
            // through the binding below.
            TupleQuery q = connection.prepareTupleQuery(QueryLanguage.SPARQL,
                    String.format("PREFIX rdfs:<http://www.w3.org/2000/01/rdf-schema#>"+
                            "PREFIX entity:<%s> PREFIX rela:<%s> " +
                            "SELECT ?range WHERE { ?relation rdfs:range ?range}", entityURI, relationURI));
            // names are bound as values so they cannot alter the query text
            q.setBinding("relation", ValueFactoryImpl.getInstance().createURI(relationURI + relation));
            TupleQueryResult result = q.evaluate();

            while(result.hasNext())
            {
                BindingSet bindingSet = result.next();
                String query_result = String.valueOf(bindingSet.getValue("range"));
                // a literal range comes back as its text; of a URI keep only the part after the
                // last '/'
                if(bindingSet.getValue("range") instanceof Literal) {
                    query_result = bindingSet.getValue("range").stringValue();
                }
                else if(query_result.indexOf("/") != -1) {
                    String[] split_data = null;
                    // Example: base + "entity/Meat" splits into pieces ending in "Meat", which is
                    // kept. A text without '/' is returned whole.
                    split_data = query_result.split("/");
                    query_result =  split_data[split_data.length - 1];

                }
                // Duplicates are kept: two ranges whose URIs end in the same segment give two
                // equal entries.
                ResultList.add(query_result);

            }
            return ResultList;
        }
        catch(Exception e) {
            // The list returned on failure may already hold the results read before the error.
            System.out.println(e.toString());
            return ResultList;
        }
    }

    /**
     * Returns the short names of every rdfs:domain recorded for the relation.
     */
    public ArrayList<String> getClassEntity1(String relation, String entity2) {
        ArrayList<String> ResultList = new ArrayList<String>();
        String entityURI = URI + "entity/";
        String relationURI = URI + "relation/";

        try {
            TupleQuery q = connection.prepareTupleQuery(QueryLanguage.SPARQL,
                    String.format("PREFIX rdfs:<http://www.w3.org/2000/01/rdf-schema#>"+
                            "PREFIX entity:<%s> PREFIX rela:<%s> " +
                            "SELECT ?domain WHERE { ?relation rdfs:domain ?domain}", entityURI, relationURI));
            // names are bound as values so they cannot alter the query text
            q.setBinding("relation", ValueFactoryImpl.getInstance().createURI(relationURI + relation));
            TupleQueryResult result = q.evaluate();

            while(result.hasNext())
            {
                BindingSet bindingSet = result.next();
                String query_result = String.valueOf(bindingSet.getValue("domain"));
                // There is no literal branch here because the add methods in this class always
                // store a URI as the domain; each result is trimmed after its last '/'.
                if(query_result.indexOf("/") != -1) {
                    String[] split_data = null;
                    split_data = query_result.split("/");
                    query_result =  split_data[split_data.length - 1];

                }
                ResultList.add(query_result);

            }
            return ResultList;
        }
        catch(Exception e) {
            System.out.println(e.toString());
            return ResultList;
        }
    }

    /**
     * Returns the objects of "entity1 relation ?x". A literal object comes back as its text.
     */
    public ArrayList<String> getInstanceEntity2(String entity1, String relation) {
        ArrayList<String> ResultList = new ArrayList<String>();
        String entityURI = URI + "entity/";
        String relationURI = URI + "relation/";

        try {
            TupleQuery q = connection.prepareTupleQuery(QueryLanguage.SPARQL,
                    String.format("PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#>"  +
                            " PREFIX entity:<%s> PREFIX rela:<%s> " +
                            "SELECT ?x WHERE {?entity ?relation ?x}", entityURI, relationURI));
            // names are bound as values so they cannot alter the query text
            q.setBinding("entity", ValueFactoryImpl.getInstance().createURI(entityURI + entity1));
            q.setBinding("relation", ValueFactoryImpl.getInstance().createURI(relationURI + relation));
            TupleQueryResult result = q.evaluate();

            while(result.hasNext())
            {
                BindingSet bindingSet = result.next();
                String query_result = String.valueOf(bindingSet.getValue("x"));
                // A literal is read through stringValue, because String.valueOf would give its
                // quoted text form and the '/' split would then cut at any slash inside it.
                if(bindingSet.getValue("x") instanceof Literal) {
                    query_result = bindingSet.getValue("x").stringValue();
                }
                else if(query_result.indexOf("/") != -1) {
                    String[] split_data = null;
                    split_data = query_result.split("/");
                    query_result =  split_data[split_data.length - 1];

                }
                ResultList.add(query_result);

            }
            return ResultList;
        }
        catch(Exception e) {
            // Unlike the other query methods, a failure here is not printed; the caller just gets
            // the results read so far.
            return  ResultList;
        }
    }

    /**
     * Returns the short names of subjects that link to entity2 through the relation.
     */
    public ArrayList<String> getInstanceEntity1(String relation, String entity2) {
        ArrayList<String> ResultList = new ArrayList<String>();
        String entityURI = URI + "entity/";
        String relationURI = URI + "relation/";

        try {
            TupleQuery q = connection.prepareTupleQuery(QueryLanguage.SPARQL,
                    String.format("PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#>"  +
                            " PREFIX entity:<%s> PREFIX rela:<%s> " +
                            "SELECT ?x WHERE {?x ?relation ?entity}", entityURI, relationURI));
            // names are bound as values so they cannot alter the query text
            q.setBinding("relation", ValueFactoryImpl.getInstance().createURI(relationURI + relation));
            q.setBinding("entity", ValueFactoryImpl.getInstance().createURI(entityURI + entity2));
            TupleQueryResult result = q.evaluate();

            while(result.hasNext())
            {
                BindingSet bindingSet = result.next();
                String query_result = String.valueOf(bindingSet.getValue("x"));
                // Subjects are URIs or blank nodes, never literals, so only the '/' trimming is
                // needed.
                if(query_result.indexOf("/") != -1) {
                    String[] split_data = null;
                    split_data = query_result.split("/");
                    query_result =  split_data[split_data.length - 1];

                }
                ResultList.add(query_result);

            }
            return ResultList;
        }
        catch(Exception e) {
            System.out.println(e.toString());
            return ResultList;
        }
    }

    /**
     * Each map entry, relation to entity, adds one pattern "?x ?relationN ?entityN". The result is
     * only those x that meet all of them. Two conditions produce "?x ?relation0 ?entity0 . ?x
     * ?relation1 ?entity1 .". An empty map gives an empty list.
     */
    public ArrayList<String> getInstanceEntity1MultipleCondition(HashMap<String, String> condition) {
        ArrayList<String> ResultList = new ArrayList<String>();
        if(condition.isEmpty()) {
            return ResultList;
        }
        String entityURI = URI + "entity/";
        String relationURI = URI + "relation/";

        String start = String.format("PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#>" +
                " PREFIX entity:<%s> PREFIX rela:<%s>", entityURI, relationURI);
        String select = " SELECT ?x WHERE {";
        String spoString =  "";
        // relation and entity URIs per condition, bound to the numbered variables below
        ArrayList<String[]> bindings = new ArrayList<String[]>();

        // Keys are relation names and values are entity names. A HashMap holds each relation once,
        // so one call cannot ask for two entities under the same relation. The iteration order
        // does not matter, because every pattern must match.
        for(String key : condition.keySet()) {
            String queryCondition = condition.get(key);
            // The index is read before the add, so the patterns and bindings are numbered 0, 1, 2
            // in step with the loop that binds them.
            int index = bindings.size();
            spoString += String.format(" ?x ?relation%d ?entity%d .", index, index);
            bindings.add(new String[] {relationURI + key, entityURI + queryCondition});
        }

        String end = "}";
        try {
            // The query text holds only numbered variables; every name arrives through the
            // bindings set right after.
            TupleQuery q = connection.prepareTupleQuery(QueryLanguage.SPARQL,
                    start + select + spoString + end);
            for(int i = 0; i < bindings.size(); i++) {
                q.setBinding("relation" + i, ValueFactoryImpl.getInstance().createURI(bindings.get(i)[0]));
                q.setBinding("entity" + i, ValueFactoryImpl.getInstance().createURI(bindings.get(i)[1]));
            }
            TupleQueryResult result = q.evaluate();

            while(result.hasNext())
            {
                BindingSet bindingSet = result.next();
                // Example: with conditions eats→Meat and likes→Ball, only an x that has both
                // triples is returned, trimmed to a name such as "Dog".
                String query_result = String.valueOf(bindingSet.getValue("x"));
                if(query_result.indexOf("/") != -1) {
                    String[] split_data = null;
                    split_data = query_result.split("/");
                    query_result =  split_data[split_data.length - 1];

                }
                ResultList.add(query_result);

            }
            return ResultList;
        }
        catch(Exception e) {
            System.out.println(e.toString());
            return ResultList;
        }
    }

    /**
     * Returns the objects x that every listed entity links to through its paired relation,
     * mirroring getInstanceEntity1MultipleCondition.
     */
    public ArrayList<String> getInstanceEntity2MultipleCondition(HashMap<String, String> condition) {
        ArrayList<String> ResultList = new ArrayList<String>();
        if(condition.isEmpty()) {
            return ResultList;
        }
        String entityURI = URI + "entity/";
        String relationURI = URI + "relation/";

        String start = String.format("PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#>" +
                " PREFIX entity:<%s> PREFIX rela:<%s>", entityURI, relationURI);
        String select = " SELECT ?x WHERE {";
        String spoString =  "";
        // entity and relation URIs per condition, bound to the numbered variables below
        ArrayList<String[]> bindings = new ArrayList<String[]>();

        // Here keys are entity names and values are relation names, so each entity appears at most
        // once per call.
        for(String key : condition.keySet()) {
            String queryCondition = condition.get(key);
            int index = bindings.size();
            // Two conditions give " ?entity0 ?relation0 ?x . ?entity1 ?relation1 ?x .", so x must
            // be an object shared by both.
            spoString += String.format(" ?entity%d ?relation%d ?x .", index, index);
            bindings.add(new String[] {entityURI + key, relationURI + queryCondition});
        }

        String end = "}";
        try {
            TupleQuery q = connection.prepareTupleQuery(QueryLanguage.SPARQL,
                    start + select + spoString + end);
            for(int i = 0; i < bindings.size(); i++) {
                q.setBinding("entity" + i, ValueFactoryImpl.getInstance().createURI(bindings.get(i)[0]));
                q.setBinding("relation" + i, ValueFactoryImpl.getInstance().createURI(bindings.get(i)[1]));
            }
            TupleQueryResult result = q.evaluate();

            while(result.hasNext())
            {
                BindingSet bindingSet = result.next();
                String query_result = String.valueOf(bindingSet.getValue("x"));
                // Objects can be literals, such as those from addInstanceRelationString, so they
                // take the stringValue branch before any '/' trimming.
                if(bindingSet.getValue("x") instanceof Literal) {
                    query_result = bindingSet.getValue("x").stringValue();
                }
                else if(query_result.indexOf("/") != -1) {
                    String[] split_data = null;
                    split_data = query_result.split("/");
                    query_result =  split_data[split_data.length - 1];

                }
                ResultList.add(query_result);

            }
            return ResultList;
        }
        catch(Exception e) {
            System.out.println(e.toString());
            return ResultList;
        }
    }

    /**
     * Closes only the connection. Any error is ignored, including the null connection left when no
     * store was ever opened.
     */
    public void closeRDF() {
        try {
            connection.close();
        }
        catch(Exception e) {

        }

    }

}
