/*
 * Checks that FilterUtil.generateError writes an Error body as XML by default and as JSON when the
 * accept value is application/json, with the same three fields in both forms.
 */
package com.zalvotor.mws.filter.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;

public class FilterUtilTest {

    @Test
    public void errorIsXmlUnlessJsonIsAccepted() throws Exception {
        // A null accept value selects XML.
        String xml = FilterUtil.generateError("AUTH-000", "not authenticated", null, "2 attempts left");
        assertTrue(xml, xml.contains("<Error>"));
        assertTrue(xml, xml.contains("<code>AUTH-000</code>"));
        assertTrue(xml, xml.contains("<description>not authenticated</description>"));
        assertTrue(xml, xml.contains("<additionalInfo>2 attempts left</additionalInfo>"));

        String json = FilterUtil.generateError("AUTH-000", "not authenticated", "application/json", "2 attempts left");
        // Parsed with Jackson rather than matched as text, so key order and spacing do not matter.
        Map<?, ?> body = new ObjectMapper().readValue(json, Map.class);
        assertEquals("AUTH-000", body.get("code"));
        assertEquals("not authenticated", body.get("description"));
        assertEquals("2 attempts left", body.get("additionalInfo"));
    }
}
