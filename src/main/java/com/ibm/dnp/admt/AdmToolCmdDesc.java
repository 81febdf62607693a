package com.ibm.dnp.admt;

/**
 * Command description Class.
 */
public class AdmToolCmdDesc {

    /** Maximum length of the command name in the plain text. */
    public static final int MAX_NAME_LENGTH = 12;

    /** Qualified name. */
    public String qname;

    /** Name. */
    public String name;

    /** Short description. */
    public String description;

    /** Class name. */
    public String className;

    /** Configuration component. */
    public String component;

    /** Property file name (if any). */
    public String properties;

    /**
     * constructor.
     */
    public AdmToolCmdDesc() {
    }

    /**
     * constructor - str should be in the following format: component.name.
     *
     * @param str the str
     */
    public AdmToolCmdDesc(String str) {
        set(str);
    }

    /**
     * constructor.
     *
     * @param name the name
     * @param component the component
     */
    public AdmToolCmdDesc(String name, String component) {
        this.name = name;
        this.component = component;
        // qname is "component.name", or just name when component is null. For example, ("list",
        // "dnq") gives "dnq.list".
        this.qname = component != null ? component + '.' + name : name;
    }

    /**
     * set the qualified name.
     *
     * @param qname the new qname
     */
    public void set(String qname) {
        if (qname != null) {
            this.qname = qname;
            // Splits at the first dot only, so "a.b.c" gives component "a" and name "b.c".
            int dotIndex = qname.indexOf('.');
            // component is present
            if (dotIndex >= 0) {
                component = qname.substring(0, dotIndex);
                name = qname.substring(dotIndex + 1);
            }
            else {
                // Without a dot there is no component, the same state the two-argument constructor
                // gives for a null component.
                component = null;
                name = qname;
            }
        }
        else {
            // A null qname clears all three fields.
            this.qname = null;
            this.component = null;
            this.name = null;
        }
    }

    /**
     * Gets the full description.
     *
     * @return the full description
     */
    public String getFullDescription() {
        StringBuilder sb = new StringBuilder();
        sb.append(name);
        if (description != null) {
            // align the description text
            for (int i = name.length(); i < MAX_NAME_LENGTH; i++) {
                sb.append(' ');
            }
            sb.append(description);
        }
        return sb.toString();
    }
}
