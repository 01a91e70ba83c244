/*
 * JAXB-annotated bean that FilterUtil.generateError serialises. Its property names become the XML
 * elements and JSON keys code, description and additionalInfo, as FilterUtilTest checks.
 */
package com.zalvotor.mws.filter.xbeans;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The error body written by FilterUtil, as XML (root element Error) or as JSON.
 */
@XmlRootElement(name = "Error")
public class Error {

    /**
     * Holds an AUTH code for authentication failures, or the HTTP status such as 500 for
     * exceptions raised further down the chain.
     */
    private String code;

    private String description;

    private String additionalInfo;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }
}
