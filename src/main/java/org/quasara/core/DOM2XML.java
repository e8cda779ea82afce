package org.quasara.core;

import org.quasara.util.Log;
import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;

/**
 * A set of static utility methods for converting org.w3c.dom.Document into 
 * XML String.
 */
public class DOM2XML {
    /**
     * Get an XML String from a DOM object
     * @param doc DOM object
     * @return the XML representation of <code>doc</code>
     */
    public static String doc2XML(Document doc) {
        Node root = doc.getDocumentElement();
        // The DOCTYPE is written first; it is empty when the document has none.
        return documentType2XML(doc.getDoctype()) + node2XML(root);
    }
    
    
    /**
     * Recursively get an XML String from a DOM Node
     * @param node
     * @return the node in its XML representation
     */
    public static String node2XML(Node node){
    	if (node == null){
    		Log.error("[in node2XML()]: null node");
    		return "";
    	}
    	
        String XML = "";
        short nodeType = node.getNodeType();
        // Node types not listed here, such as attributes or documents, produce an empty string.
        switch (nodeType){
            case Node.ELEMENT_NODE:
            	XML += element2XML((Element)node);
                break;
            case Node.TEXT_NODE:
            	XML += text2XML((CharacterData)node);
                break;
            case Node.CDATA_SECTION_NODE:
            	XML += CDATA2XML((CDATASection)node);
                break;
            case Node.ENTITY_REFERENCE_NODE:
            	XML += entity2XML((EntityReference)node);
                break;
            case Node.PROCESSING_INSTRUCTION_NODE:
            	XML += processingInstruction2XML((ProcessingInstruction)node);
                break;
            case Node.COMMENT_NODE:
            	XML += comment2XML((Comment)node);
                break;
        }

        return XML;
    }
    
    
    /**
     * Get an XML String from a DOM Element
     * @param node
     * @return the ELEMENT node in its XML representation
     */
	private static String element2XML(Element node){
		// start node tag
		String XML= "<" + node.getNodeName();
		
		// add attributes
		NamedNodeMap attrs = node.getAttributes();
		// Attributes are written in NamedNodeMap order, with values escaped.
		for (int i = 0; i < attrs.getLength(); i++){
			Attr attr = (Attr)attrs.item(i);
			XML += " " + attr.getName() + 
				   "=\"" + escape(attr.getValue()) + "\"";
		}
		
		// close node tag
		XML += ">";
		
		// append each child node
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++){
			Node child = children.item(i);
			// Recursion depth equals the depth of the element tree.
			XML += node2XML(child);
		}
		
		// end node tag
		XML += "</" + node.getNodeName() + ">";
		
		
		return XML;
	}
    
	
	/**
     * Get an XML String from a DOM TEXT node
     * @param node
     * @return the TEXT node in its XML representation
     */
	private static String text2XML(CharacterData node){
		return escape(node.getData());
	}
	
	private static String escape(String s){
		return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
	
	
	/**
     * Get an XML String from a DOM COMMENT node
     * @param node
     * @return the COMMENT node in its XML representation
     */
	private static String comment2XML(Comment node){
		return "<!--" + node.getData() + "-->";
	}
	
    
	/**
     * Get an XML String from a DOM CDATA node
     * @param node
     * @return the CDATA node in its XML representation
     */
	private static String CDATA2XML(CDATASection node){
		return "<![CDATA[" + node.getData() + "]]>";
	}
    
	
	/**
     * Get an XML String from a DOM ENTITY node
     * @param node
     * @return the ENTITY node in its XML representation
     */
	private static String entity2XML(EntityReference node){
		return "&"  +node.getNodeName() + ";";
	}
	
    
	/**
     * Get an XML String from a DOM PROCESSING INSTRUCTION node
     * @param node
     * @return the PROCESSING INSTRUCTION node in its XML representation
     */
	private static String processingInstruction2XML(ProcessingInstruction node){
		// A space always separates target and data, even when the data is empty.
		return "<?" + node.getTarget() + " " + node.getData() + "?>";
	}
	
    
	/**
     * Get an XML String from a DOM DOCUMENT_TYPE node
     * @param node
     * @return the DOCUMENT_TYPE node in its XML representation
     */
	private static String documentType2XML(DocumentType node){
		if (node == null){
			Log.error("[in documentType2XML()]: null DocumentType node");
			return "";
		}
		// The SYSTEM form is always written, and no public identifier is emitted.
		return "<!DOCTYPE " + node.getName() + " SYSTEM " +
			   "\"" + node.getSystemId() + "\">" ;
	}
}
