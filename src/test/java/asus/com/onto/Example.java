/*
 * Builds a small zoo ontology in one ONTO object: classes, a relation between classes, instances
 * and facts between instances. It writes the ontology out with writeAndClose, then closes it with
 * closeRDF. A second ONTO reads the same file back with connectRDF, using the same base, and
 * prints single and multi-condition look-ups.
 */
package asus.com.onto;

import java.util.HashMap;

/**
 * A short caller of ONTO, run by "mvn -q test-compile exec:java": builds a small ontology, saves
 * it to target/example.rdf, loads it back and prints a few look-ups.
 */
public class Example {
    public static void main(String[] args) {
        String base = "http://example.org/zoo/";

        ONTO onto = new ONTO();
        onto.createRDF(base);
        onto.addClassSubClass("Animal", "Dog");
        onto.addClassSubClass("Animal", "Cat");
        onto.addClassRelation("Dog", "chases", "Cat");
        onto.addClassInstance("Dog", "rex");
        onto.addClassInstance("Cat", "tom");
        onto.addClassInstance("Dog", "max");
        onto.addInstanceRelation("rex", "chases", "tom");
        onto.addInstanceRelation("max", "chases", "tom");
        onto.addInstanceRelation("rex", "livesWith", "tom");
        // The path has no extension, and the file written is target/example.rdf.
        onto.writeAndClose("target/example");
        onto.closeRDF();

        ONTO loaded = new ONTO();
        loaded.connectRDF(base, "target/example");
        System.out.println("range of chases: " + loaded.getClsssEntity2("Dog", "chases"));
        System.out.println("rex chases: " + loaded.getInstanceEntity2("rex", "chases"));
        System.out.println("who chases tom: " + loaded.getInstanceEntity1("chases", "tom"));
        // Each key is a relation and each value an object. Only subjects that meet every pair
        // should print: rex chases and lives with tom, while max only chases tom, so rex alone.
        HashMap<String, String> condition = new HashMap<String, String>();
        condition.put("chases", "tom");
        condition.put("livesWith", "tom");
        System.out.println("chases and lives with tom: " + loaded.getInstanceEntity1MultipleCondition(condition));
        loaded.closeRDF();
    }
}
