/*
 * Turns an XML file of group definitions into BidCosGroupDefinition objects, one per
 * groupDefinition element, in document order. The path is fixed at construction and the file is
 * read again on each deserialize call, so nothing is cached between calls.
 */
package de.eq3.ccu.groupdevice.service.internal.bidcos;

import de.eq3.lib.groupadministration.GroupType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads a group definitions file:
 *
 * <pre>
 * &lt;groupDefinitions&gt;
 *   &lt;groupDefinition groupType="DIMMER_GROUP" virtualDeviceType="VIR-DIMMER-GROUP"&gt;
 *     &lt;memberType&gt;DIMMER&lt;/memberType&gt;
 *   &lt;/groupDefinition&gt;
 * &lt;/groupDefinitions&gt;
 * </pre>
 */
public class BidCosGroupDefinitionListParser {

    private final String filePath;

    public BidCosGroupDefinitionListParser(String filePath) {
        this.filePath = filePath;
    }

    public List<BidCosGroupDefinition> deserialize() throws IOException, SAXException, ParserConfigurationException {
        List<BidCosGroupDefinition> definitions = new ArrayList<BidCosGroupDefinition>();
        // getElementsByTagName searches the whole tree, so groupDefinition elements are found at
        // any depth, not only under the root. Malformed XML surfaces as SAXException and an
        // unreadable file as IOException.
        NodeList definitionElements = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(filePath))
                .getElementsByTagName("groupDefinition");
        for (int i = 0; i < definitionElements.getLength(); i++) {
            Element definition = (Element) definitionElements.item(i);
            List<String> memberTypes = new ArrayList<String>();
            // Member types are searched only inside this definition's subtree. A definition with
            // no memberType element yields an empty list. Each text is trimmed, so " DIMMER " is
            // stored as "DIMMER".
            NodeList memberTypeElements = definition.getElementsByTagName("memberType");
            for (int j = 0; j < memberTypeElements.getLength(); j++) {
                memberTypes.add(memberTypeElements.item(j).getTextContent().trim());
            }
            // DOM getAttribute gives an empty string for a missing attribute, so a definition
            // lacking groupType or virtualDeviceType still produces an entry instead of failing.
            definitions.add(new BidCosGroupDefinition(new GroupType(definition.getAttribute("groupType")), memberTypes,
                    new VirtualDeviceDefinition(definition.getAttribute("virtualDeviceType"))));
        }
        return definitions;
    }
}
