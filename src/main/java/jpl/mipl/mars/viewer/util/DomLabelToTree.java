/*
 * Walks a DOM label recursively and builds a parallel Swing tree. Each element becomes a node
 * whose label comes from its key or name attribute, its tag name, or its value.
 * convertToTree(Element) is the dispatcher. It sends items, comments and group-like elements to
 * helpers, and getGroupNode calls it back for each element child. Item values are rendered as
 * text, with single or multiple subitem children joined into one string. getGroupNodeValues reuses
 * the same value logic to flatten a group's items into Properties.
 */
package jpl.mipl.mars.viewer.util;

import java.util.Properties;

import javax.swing.tree.DefaultMutableTreeNode;

import jpl.mipl.io.util.DOMutils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * DomLabelToTree is a utility class that transforms DOM-JDL's structured label trees
 * into the DefaultMutableTreeNode tree structures that can be used by
 * JTree elements
 **/
public class DomLabelToTree
{
    private final String _className = "DomLabelToTree";
    protected DOMutils _domUtils = null;

    public DomLabelToTree()
    {
        _domUtils = new DOMutils();
    }

    /**
     * Converts a structured DOM document into a DefaultMutableTreeNode object
     **/
    public DefaultMutableTreeNode convertToTree(Document document)
    {
        // The root node is labelled with the root element's tag name. Only element children are
        // converted; text, whitespace and DOM comment nodes are skipped.
        Element docElem = document.getDocumentElement();
        String imageName = docElem.getNodeName();
        if (imageName == null || imageName.equals(""))
        {
            imageName = "Image Label";
        }
        DefaultMutableTreeNode headNode = new DefaultMutableTreeNode(imageName);

        String keyValue = null;
        int ivalue = 0;
        Element childElem = null;
        int nodeType = Node.ELEMENT_NODE;

        NodeList childNodes = docElem.getChildNodes();
        int childCount = childNodes.getLength();
        for (int i=0; i<childCount; i++)
        {
            Node node = childNodes.item(i);
            nodeType = node.getNodeType();

            if (nodeType == Node.ELEMENT_NODE)
            {
                DefaultMutableTreeNode childNode = convertToTree((Element)node);
                headNode.add(childNode);
            }
        }

        return headNode;
    }

    /**
     * Converts a structured DOM element node into a DefaultMutableTreeNode object
     **/
    protected DefaultMutableTreeNode convertToTree(Element element)
    {
        DefaultMutableTreeNode treeNode = null;

        // The checks run in order: item, then COMMENT, then the five group tag names, then a
        // generic fallback. Tag names are compared without regard to case.
        String elemName = element.getNodeName();
        if (elemName.equalsIgnoreCase("item"))
        {
            treeNode = getItemNode(element);
        }
        else if (elemName.equalsIgnoreCase("COMMENT"))
        {
            treeNode = getCommentNode(element);
        }
        else if (isGroupNode(element))
        {
            treeNode = getGroupNode(element);
        }
        else
        {
            elemName = getNodeName(element);
            if (elemName == null || elemName.equals(""))
            {
                elemName = "Unknown_Entry_Type";
            }
            // This count includes text and whitespace nodes. An element holding only text
            // therefore still becomes a group node, just one with no children.
            NodeList childNodes = element.getChildNodes();
            int childCount = childNodes.getLength();
            if (childCount > 0)
            {
                treeNode = getGroupNode(element);
            }

            // History entries are relabelled with their task (or the tag name), then the user and
            // date-time attributes. For example, task "X" and user "u" give X  /  User = "u". The
            // buffer always holds at least the task or the name, so the label is always replaced.
            if (elemName.equalsIgnoreCase("history"))
            {
                if (treeNode == null)
                {
                    treeNode = new DefaultMutableTreeNode(elemName);
                }

                String itemStr = null;
                String sep = "  /  ";
                StringBuffer buff = new StringBuffer();
                itemStr = element.getAttribute("task");
                if (itemStr == null || itemStr.equals(""))
                {
                    buff.append(elemName);
                }
                else
                {
                    buff.append(itemStr);
                }
                itemStr = element.getAttribute("user");
                if (itemStr != null && !itemStr.equals(""))
                {
                    buff.append(sep + "User = \"" + itemStr + "\"");
                }
                itemStr = element.getAttribute("dat_tim");
                if (itemStr != null && !itemStr.equals(""))
                {
                    buff.append(sep + "Dat_Tim = \"" + itemStr + "\"");
                }
                String modNodeName = buff.toString();
                if (modNodeName.length() > 0)
                {
                    treeNode.setUserObject(modNodeName);
                }
            }
            if (treeNode == null)
            {
                treeNode = new DefaultMutableTreeNode(elemName);
            }
        }
        return treeNode;
    }

    protected DefaultMutableTreeNode getCommentNode(Element element)
    {
        // The text comes from the element's content, not from an attribute. An empty comment gets
        // a fixed placeholder label.
        String text = _domUtils.getNodeValue(element);
        if (text == null || text.equals(""))
        {
            text = "UNKNOWN_COMMENT";
        }
        DefaultMutableTreeNode commentNode = new DefaultMutableTreeNode(text);
        return commentNode;
    }

    protected DefaultMutableTreeNode getItemNode(Element element)
    {
        String keyName = getNodeName(element);
        String itemValue = getItemNodeValue(element);
        // Produces labels such as LINES = 1024 for an item keyed LINES whose value is 1024.
        DefaultMutableTreeNode itemNode = new DefaultMutableTreeNode(keyName + " = " + itemValue);
        return itemNode;
    }

    protected DefaultMutableTreeNode getGroupNode(Element element)
    {
        DefaultMutableTreeNode groupNode = null;
        String elemText = null;
        Element childElem = null;

        // Group nodes take their label from key, then name, then the tag name, through
        // getNodeName.
        String groupName = getNodeName(element);

        groupNode = new DefaultMutableTreeNode(groupName);

        NodeList childNodes = element.getChildNodes();
        int childCount = childNodes.getLength();
        for (int i=0; i<childCount; i++)
        {
            Node node = childNodes.item(i);
            if (node.getNodeType() != Node.ELEMENT_NODE)
            {
                continue; // to next child node
            }
            childElem = (Element) node;

            // Recurses back through the dispatcher, so nested groups of any depth are converted.
            DefaultMutableTreeNode childNode = convertToTree(childElem);
            groupNode.add(childNode);
        }
        return groupNode;
    }

    protected boolean isGroupNode(Element element)
    {
        boolean status = false;

        String entryName = element.getNodeName();
        if (entryName == null || entryName.equals(""))
        {
            return status;
        }

        // Check that this item represents a "group" node of some type
        if (entryName.equalsIgnoreCase("GROUP") ||
            entryName.equalsIgnoreCase("PROPERTY") ||
            entryName.equalsIgnoreCase("TASK") ||
            entryName.equalsIgnoreCase("SYSTEM") ||
            entryName.equalsIgnoreCase("OBJECT"))
        {
            status = true;
        }

        return status;
    }

    public String getItemNodeValue(Element node)
    {
        NodeList subNodes = null;
        int subCount = 0;
        Element subTable = null;
        String valuesTmp = null;
        Element subNode = null;


        boolean isQuoted = false;
        // A quoted="true" attribute, in any case, wraps each rendered value in double quotes.
        String isQuotedStr = node.getAttribute("quoted");
        if (isQuotedStr != null && !isQuotedStr.equals(""))
        {
            if (isQuotedStr.equalsIgnoreCase("true"))
            {
                isQuoted = true;
            }
        }


        String itemValue = null;
        NodeList groupNodes = node.getChildNodes();
        int groupCount = groupNodes.getLength();
        subCount = 0;
        // This counts children named subitem, which decides between the three shapes: a plain
        // value, a single subitem, or an array.
        for (int i=0; i<groupCount; i++)
        {
            Node groupNode = groupNodes.item(i);
            String nodeName = groupNode.getNodeName();
            if (nodeName.equalsIgnoreCase("subitem"))
            {
                subCount++;
            }
        }
        if (subCount > 0)
        {
            if (subCount == 1)
            {
                subCount = 0;
                boolean subFound = false;
                int j = 0;
                // Skips non-element nodes until the first subitem element. The count above
                // guarantees that such an element exists.
                while (!subFound)
                {
                    Node groupNode = groupNodes.item(j);
                    int nodeType = groupNode.getNodeType();
                    if (nodeType != Node.ELEMENT_NODE)
                    {
                        j++;
                        continue;
                    }
                    String nodeName = groupNode.getNodeName();
                    if (nodeName.equalsIgnoreCase("subitem"))
                    {
                        subCount++;
                        subNode = (Element) groupNode;
                        subFound = true;
                        break;
                    }
                    j++;
                }
                itemValue = getNodeValue_Check_Attr(subNode);
                if (isQuoted)
                {
                    itemValue = "\"" + itemValue + "\"";
                }

            }
            else
            {
                // Array sub-node(s)
                StringBuffer sbuffer = new StringBuffer("( ");
                boolean subFound = false;
                int subIndex = 0;
                while (!subFound)
                {
                    Node groupNode = groupNodes.item(subIndex);
                    int nodeType = groupNode.getNodeType();
                    if (nodeType != Node.ELEMENT_NODE)
                    {
                        subIndex++;
                        continue;
                    }
                    String nodeName = groupNode.getNodeName();
                    if (nodeName.equalsIgnoreCase("subitem"))
                    {
                        subCount++;
                        String itemSubValue = getNodeValue_Check_Attr((Element)groupNode);
                        if (isQuoted)
                        {
                            sbuffer.append("\"").append(itemSubValue).append("\"");
                        }
                        else
                        {
                            sbuffer.append(itemSubValue);
                        }
                        subFound = true;
                    }
                    subIndex++;
                }

                // Starts after the first subitem, so it is not repeated.
                for (int i=subIndex; i<groupCount; i++)
                {
                    Node groupNode = groupNodes.item(i);
                    int nodeType = groupNode.getNodeType();
                    if (nodeType != Node.ELEMENT_NODE)
                    {
                        continue;
                    }
                    String nodeName = groupNode.getNodeName();
                    if (nodeName.equalsIgnoreCase("subitem"))
                    {
                        subNode = (Element) groupNode;
                        subCount++;
                        if (isQuoted)
                        {
                            sbuffer.append(", ").append("\"").append(getNodeValue_Check_Attr(subNode)).append("\"");
                        }
                        else
                        {
                            sbuffer.append(", ").append(getNodeValue_Check_Attr(subNode));
                        }
                    }
                }
                sbuffer.append(" )");
                itemValue = sbuffer.toString();
            }
        }

        else
        {
            // single item value, no sub-nodes
            itemValue = getNodeValue_Check_Attr(node);
            if (isQuoted)
            {
                itemValue = "\"" + itemValue + "\"";
            }
        }
        return itemValue;
    }

    public String getNodeName(Element element)
    {
        // Per the DOM standard, a missing attribute reads as an empty string. The lookup therefore
        // moves on from key to name to the tag name, then to a fixed placeholder.
        String entry = element.getAttribute("key");
        if (entry == null || entry.equals(""))
        {
            entry = element.getAttribute("name");
        }
        if (entry == null || entry.equals(""))
        {
            entry = element.getNodeName();
        }
        if (entry == null || entry.equals(""))
        {
            entry = "UNKNOWN_ENTRY_TYPE";
        }
        return entry;
    }

    public String getNodeValue_Check_Attr(Element node)
    {
        String itemValue = null;
        // First look at the "value attribute", then look for an internal value
        itemValue = node.getAttribute("value");
        if (itemValue == null || itemValue.equals(""))
        {
            itemValue = _domUtils.getNodeValue(node);
        }
        return itemValue;
    }


    /**
     * Flattens the direct item children of a group into key/value pairs. Tag matching here is
     * case-sensitive, unlike convertToTree. A null group gives empty Properties.
     */
    public Properties getGroupNodeValues(Element groupNode)
    {
        NodeList itemNodes = null;
        int itemCount = 0;
        Element subNode = null;
        Properties dataProps = new Properties();

        subNode = null;
        if (groupNode != null)
        {
            itemNodes = groupNode.getChildNodes();
            itemCount = itemNodes.getLength();
            for (int i=0; i<itemCount; i++)
            {
                Node childNode = itemNodes.item(i);
                if (childNode.getNodeType() == Node.ELEMENT_NODE)
                {
                    Element itemNode = (Element) childNode;
                    String nodeName = itemNode.getNodeName();
                    if (nodeName.equals("item"))
                    {
                        String key = itemNode.getAttribute("key");
                        // Items without a key fall back to the name attribute. Items with neither
                        // are skipped.
                        if (key == null || key.equals(""))
                        {
                            key = itemNode.getAttribute("name");
                        }
                        if (key != null && !key.equals(""))
                        {
                            String value = getItemNodeValue(itemNode);
                            if (value != null && !value.equals(""))
                            {
                                // Keys and values are trimmed, and entries with empty values are
                                // left out. If a key repeats, the later item overwrites the
                                // earlier one.
                                dataProps.setProperty(key.trim(), value.trim());
                            }
                        }
                    }
                }
            }
        }
        return dataProps;
    }
}
