package com.zalvotor.mws.core.constants;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.FilterConfig;

import org.apache.log4j.Logger;

public class FilterConfigProperties {

    private static final Logger logger = Logger.getLogger(FilterConfigProperties.class);
    /**
     * This map is shared by every caller. Each retrieveParameters call overwrites its entries in
     * place and never replaces the map.
     */
    private static Map<String, String> propertyMap = new HashMap<String, String>();

    /**
     * method to get the filter parameters from web.xml
     *
     * @param filterConfig contains the configuration information given to Authentication Filter
     * @return propertyMap with filter values
     */
    public static Map<String, String> retrieveParameters(FilterConfig filterConfig) {

        //initializing values in web.xml filter
        for (FilterParameters filterParameter : FilterParameters.values()) {

            String filterParameterString = filterParameter.getParameterName();
            // A web.xml init parameter wins over the enum default. With a null config, every entry
            // takes its default, which may itself be null, as for properties_path.
            propertyMap.put(filterParameterString, (filterConfig != null && filterConfig.getInitParameter(filterParameterString) != null ?
                    filterConfig.getInitParameter(filterParameterString) : filterParameter.getDefaultValue()));
        }

        logger.info("Loaded filter property map " + propertyMap);

        return propertyMap;
    }

    public static String getPropertyMapElement(FilterParameters filterParameters) {
        // Defaults are filled in lazily, only while nothing has been loaded yet. A later
        // retrieveParameters call with a real config still overwrites them.
        if (propertyMap.size() == 0) {
            retrieveParameters(null);
        }
        return propertyMap.get(filterParameters.getParameterName());
    }

}
