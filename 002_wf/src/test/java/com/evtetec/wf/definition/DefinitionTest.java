/*
 * Checks that one leave-request flow definition, kept as classpath resources in JSON and in XML,
 * reads the same through IFlowInfo and IFlowNode whether it is parsed from JSON, from XML, or from
 * XML passed through chgXmlToJson and then back through JSON text. read() loads each resource as
 * UTF-8 text, and assertLeaveFlow holds the checks that the first three tests share. The other
 * tests patch the resource text with String.replace before parsing. Because replace leaves the
 * text unchanged when the fragment is absent, each fragment must match the resource exactly.
 */
package com.evtetec.wf.definition;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.evtetec.wf.definition.api.XMLFlowInfo;
import com.evtetec.wf.definition.api.XMLNode;
import com.evtetec.wf.definition.api.XMLUser;
import com.evtetec.wf.definition.json.JSONFlowInfo;
import com.evtetec.wf.definition.pub.IFlowInfo;
import com.evtetec.wf.definition.pub.IFlowNode;
import com.evtetec.wf.definition.pub.node.INodeRouter;
import com.evtetec.wf.definition.pub.node.INodeSubflow;
import com.evtetec.wf.definition.tools.HZElement;
import com.evtetec.wf.definition.tools.XMLParseUtil;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

/** The definition jobs: a flow read from JSON, from XML, and from XML converted to JSON, seen through IFlowInfo. */
class DefinitionTest {

    private static String read(String name) throws IOException {
        // getResourceAsStream gives null for a missing resource, so a wrong name ends in a
        // NullPointerException from readAllBytes. The leading slash makes the name absolute on the
        // classpath rather than relative to this package.
        try (InputStream in = DefinitionTest.class.getResourceAsStream("/" + name)) {
            // UTF-8 is needed for the Chinese participant names that the JSON resource holds and
            // that the declaration test compares.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static XMLFlowInfo xmlFlow() throws IOException {
        // Reads and parses the file again on each call, so no test shares a flow object with
        // another.
        return new XMLFlowInfo(XMLParseUtil.convertStringToXML(read("leave-flow.xml")));
    }

    /** Start -> Approve (U_manager1) -> Director if days>3, else End; Director -> End. */
    private static void assertLeaveFlow(IFlowInfo flow) {
        assertEquals("demo_leave", flow.getFlowid());
        assertEquals("Start", flow.getStartNode().getNodeid());
        // Each node becomes "id:type" and the list is sorted as text, so the order from
        // getAllNodes does not matter; "End2:100" sorts first because 'E' comes before 'N'.
        assertEquals(List.of("End2:100", "Node1:10", "Node2:10", "Start:0"),
                flow.getAllNodes().stream().map(n -> n.getNodeid() + ":" + n.getNodetype()).sorted().collect(Collectors.toList()));
        assertArrayEquals(new int[] {1, 3, 1, 2, 0}, flow.getStartNode().getNodeLimit());

        IFlowNode approve = flow.getNodeById("Node1");
        assertEquals("com.evtetec.wf.expand.node.NodeSingleImpl", approve.getNodeClassName());
        assertEquals("U_manager1", approve.getParticipantsUserList().get(0).getPerson());
        List<INodeRouter> routers = approve.getAllToRouters();
        // Sorts in place, so getAllToRouters must return a mutable list. After sorting by id,
        // Line2 (to Node2) comes before Line3, so the rule script checked below is Line2's.
        // Decoding a plain "days > 3" leaves it unchanged because it holds no '%' or '+', which
        // lets one check serve both JSON and XML.
        routers.sort(Comparator.comparing(INodeRouter::getRouterid));
        assertEquals(List.of("Line2>Node2 days>3", "Line3>End2 days<=3"),
                routers.stream().map(r -> r.getRouterid() + ">" + r.getNodeid() + " " + r.getCondition()).collect(Collectors.toList()));
        // XML keeps rule scripts URL-encoded; JSON holds them plain.
        assertEquals("days > 3", URLDecoder.decode(routers.get(0).getRuleScript(), StandardCharsets.UTF_8));
        // Node2 is reached only through Line2 from Node1, so its from-nodes are just Node1.
        assertEquals(List.of("Node1"), flow.getFromNodes("Node2"));
    }

    @Test
    void jsonDefinitionGivesNodesRoutersAndParticipants() throws IOException {
        assertLeaveFlow(new JSONFlowInfo(JSON.parseObject(read("leave-flow.json"))));
    }

    @Test
    void xmlDefinitionGivesTheSameThroughTheSameInterfaces() throws IOException {
        assertLeaveFlow(xmlFlow());
    }

    @Test
    void xmlConvertedToJsonReadsBackWithTheSameNodesAndRoutes() throws IOException {
        // The converted flow is written to JSON text and parsed again, so the check covers what
        // survives serialization, not only the object that chgXmlToJson built.
        String json = xmlFlow().chgXmlToJson().toJSONString();
        assertLeaveFlow(new JSONFlowInfo(JSON.parseObject(json)));
    }

    @Test
    void flowDeclarationGettersReadTheParticipantsAndTheReader() throws IOException {
        JSONFlowInfo with = new JSONFlowInfo(JSON.parseObject(read("leave-flow.json")));
        // The participantName and participantAuth values come back exactly as the JSON holds them,
        // ";"-separated.
        assertEquals("主办;读者", with.getParticipantNames());
        assertEquals("Author_DO;Reader_DO", with.getParticipantAuth());
        // leave-flow.json declares no flow participants (no reader): an empty reader, not an exception
        assertTrue(with.getReader().stream().allMatch(String::isEmpty));
        // Deleting both keys from the JSON text shows that the getters give an empty string, not
        // null, when a flow declares no participants.
        JSONFlowInfo without = new JSONFlowInfo(JSON.parseObject(read("leave-flow.json")
                .replace(", \"participantName\": \"主办;读者\", \"participantAuth\": \"Author_DO;Reader_DO\"", "")));
        assertEquals("", without.getParticipantNames());
        assertEquals("", without.getParticipantAuth());

        // the flow reader's parts survive the conversion from XML to JSON, its role included
        String xml = read("leave-flow.xml").replace("<Reader MsgFlag=\"\"><Person/><Dept/><Group/><Role/><Position/></Reader>",
                "<Reader MsgFlag=\"\"><Person>U_admin</Person><Dept/><Group/><Role>R01</Role><Position/></Reader>");
        JSONFlowInfo converted = new XMLFlowInfo(XMLParseUtil.convertStringToXML(xml)).chgXmlToJson();
        // The reader's first five entries follow the XML Reader children in order (Person, Dept,
        // Group, Role, Position), so U_admin lands at index 0 and R01 at index 3.
        assertEquals(List.of("U_admin", "", "", "R01", ""), converted.getReader().subList(0, 5));
        // The unpatched resource has empty Reader children, so those five entries are all empty
        // strings.
        assertTrue(xmlFlow().chgXmlToJson().getReader().subList(0, 5).stream().allMatch(String::isEmpty));
    }

    @Test
    void xmlSettersReplaceSubFlowsAndKeepTheMessageFlag() {
        XMLNode node = new XMLNode(XMLParseUtil.convertStringToXML(
                "<WorkflowProcess><SubFlow><Flow ID=\"S1\" Name=\"Old\"/></SubFlow></WorkflowProcess>"));
        // Each inner list is one subflow, given as id then name. The setter replaces the S1 entry
        // instead of adding to it, so only S2 is left.
        node.setSubFlowList(List.of(List.of("S2", "New")));
        assertEquals(List.of("S2"), node.getSubFlowList().stream().map(INodeSubflow::getSubFlowId).collect(Collectors.toList()));

        HZElement author = XMLParseUtil.convertStringToXML("<Author MsgFlag=\"1\"/>");
        XMLParseUtil.removeAttribute(author, "OuterSet"); // not there: nothing to remove
        // Setting OuterSet to false writes the attribute as "0" and keeps the existing MsgFlag of
        // "1".
        new XMLUser(author).setOuterSet(false);
        assertEquals("1", XMLParseUtil.getAttribute(author, "MsgFlag"));
        assertEquals("0", XMLParseUtil.getAttribute(author, "OuterSet"));
    }

    @Test
    void nodeParticipantFormFieldUnionSurvivesTheConversionToJson() throws IOException {
        // Adds a FormField with ReplaceFlag="1" to the Author element that ends with Person
        // U_admin. After conversion, that flag is what the start node's first participant reports
        // as its form-field union.
        String xml = read("leave-flow.xml").replace("<Person>U_admin</Person></Author>",
                "<Person>U_admin</Person><FormField ReplaceFlag=\"1\"/></Author>");
        JSONFlowInfo converted = new XMLFlowInfo(XMLParseUtil.convertStringToXML(xml)).chgXmlToJson();
        assertEquals("1", converted.getStartNode().getParticipantsUserList().get(0).getFormFieldUnion());
    }
}
