package com.ibm.dnq.attex;

import com.ibm.broker.plugin.MbElement;
import com.ibm.broker.plugin.MbException;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnq.maxhf.XProband;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation of proband against a WBI XML root element.
 * 
 */
public class MbProband implements XProband {
    /**
     * Probe element.
     */
    private MbElement _probeElement = null;
    /**
     * Per flag of MQRFH2 proband.
     */
    private boolean _mqrfh2Proband = false;
    /**
     * Source class for NLS and tracing.
     */
    private static final String sourceClass = MbProband.class.getName();
    /**
     * Logger initialized in constructor and used in other methods to trace entering and exiting steps.
     */
    private Logger log = null;
    /**
     * Function locateNode.
     */
    private static final String DNQ_ATX_LOCNODE = "locateNode";
    
    /**
     * Wrapper of an MbElement as proband node.
     */
    public static class MbNode implements XProband.XNode {
        private static final String CPYR =
            "Licensed materials - Property of Example Corp, 5655-FIN, 5724-D96, "
            + "(C) Copyright Example Corp. 2002, 2009   All Rights Reserved. "
            + "US Government Users Restricted Rights - Use, duplication or disclosure restricted by "
            + "GSA ADP Schedule Contract with Example Corp.";
        
        // root element of this node
        private final MbElement root_element;
        
        /**
         * Instances can be created with an explicit root element.
         */
        public MbNode(MbElement n) {
            root_element = n;
        }
        
        /**
         * Get node.
         */
        public final MbElement getNode() {
            return root_element;
        }
        
        /**
         * Factory method to safely create a wrapper for any root.
         */
        public static MbNode wrap(MbElement n) {
            // Null maps to null, so a path that matched nothing is reported as no node rather than
            // as a wrapper around null.
            if (n==null)
                return null;
            return new MbNode(n);
        }
                
        /**
         * Factory method to safely unwrap a wrapped root.
         */
        public static MbElement unwrap(XProband.XNode wrapped) throws IllegalArgumentException {
            if (wrapped==null)
                return null;
            // Only nodes created by this class can be unwrapped; any other XNode type is rejected
            // with its class name as the message.
            if (!(wrapped instanceof MbNode))
                throw new IllegalArgumentException(wrapped.getClass().getName());
            return ((MbNode)wrapped).getNode();
        }
        
        /**
         * Return the node name, prefixed by its namespace if there is one.
         */
        public final String getNodeName() {
            StringBuffer result = new StringBuffer("");
            try {
                // Gives "ns:name" when a non-empty namespace exists, else just the name. If the
                // broker throws, whatever was appended so far is returned, possibly "".
                if (getNode().getNamespace()!=null && !"".equals(getNode().getNamespace()))
                    result.append(getNode().getNamespace()).append(":");
                result.append(getNode().getName());
            } catch (MbException ex) {
                // Ignore errors and do nothing.
            }
            return result.toString();
        }
        
        /**
         * Return the node name without namespace.
         */
        public final String getLocalName() {
            StringBuffer result = new StringBuffer("");
            try {
                result.append(getNode().getName());
            } catch (MbException ex) {
                // Ignore errors and do nothing.
            }
            return result.toString();
        }              
        
        /**
         * Return the namespace of the node.
         */
        public final String getNamespaceURI() {
            StringBuffer result = new StringBuffer("");
            try {
                result.append(getNode().getNamespace());
            } catch (MbException ex) {
                // Ignore errors and do nothing.
            }
            return result.toString();
        }
    }
    
    /**
     * Constructor for general proband.
     */
    public MbProband(MbElement element) {
        // A general proband uses paths unchanged, without stripping the MQRFH2 prefix.
        this(element, false);
    }
    
    /**
     * Constructor with "mqrfh2-flag".
     * @param element probe element
     * @param mqrfh2Proband true if the probe element is the MQRFH2 folder
     */
    public MbProband(MbElement element, boolean mqrfh2Proband) {
        _mqrfh2Proband = mqrfh2Proband;
        log = Logger.getLogger(sourceClass);
        _probeElement = element;
    }

    /**
     * Return a string from a probed node (or message proband it self) by given Xpath.
     * 
     * @return string for the given path or null if no value is found.
     */
    public String getString(XProband.XNode from, String path) throws LocException {
        // A null node means the search starts at the proband's own probe element.
        MbElement base = MbNode.unwrap(from);
        MbElement target = null;
        String value = null;
        
        try {
            target = locateNode(base, path);
            
            if (target != null) {
                value = (String) target.getValue();
            }
            
            return value;
        } catch (MbException e) {
            // The broker exception is wrapped so it can cross the LocException-only interface. The
            // compute node unwraps it again.
            throw new MbLocException(e);
        }        
    }

    /**
     * Initialize the proband; nothing to do here.
     * 
     * @throws LocException
     */
    public void init() throws LocException {
        // do nothing
    }

    /**
     * Locate a node (or message proband it self) by the given Xpath.
     * 
     * @return element for the given path or null if no value is found.
     */
    public XProband.XNode locateNode(XProband.XNode from, String path) throws LocException {
        MbElement base = MbNode.unwrap(from);
        MbElement target = null;
        target = locateNode(base, path);
        
        return MbNode.wrap(target);
    }
    
    /**
     * Locate a node (or message proband it self) by the given Xpath.
     * 
     * @return element for the given path or null if no value is found.
     */
    private MbElement locateNode(MbElement base, String path) throws LocException {
        log.entering(sourceClass, DNQ_ATX_LOCNODE);           
        MbElement target = null;
        
        // If base element is not set then use root element of message or MQRFH2
        if (base == null) {
            base = _probeElement;
        }       
        
        if (_mqrfh2Proband && path.startsWith("/*/MQRFH2/")) {
            path = path.substring(10);
        }

        try {
            log.logp(Level.FINER, sourceClass, DNQ_ATX_LOCNODE, "Evaluating XPath", path);
            List elementList = (List<MbElement>) base.evaluateXPath(path);
            
            // Several matches yield only the first; no match yields null.
            if (!elementList.isEmpty()) {
                // only first value
                target =  (MbElement) elementList.get(0);
                log.logp(Level.FINER, sourceClass, DNQ_ATX_LOCNODE, "XPath found");
            } else {
                log.logp(Level.FINER, sourceClass, DNQ_ATX_LOCNODE, "XPath not found");
            }
        } catch (MbException e) {
            throw new MbLocException(e);
        }
        
        log.exiting(sourceClass, DNQ_ATX_LOCNODE);                    
     
        return target;
    }    
}
