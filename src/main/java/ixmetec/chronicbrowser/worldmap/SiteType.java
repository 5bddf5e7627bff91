/*
 * Lists the kinds of map site, each tied to a code string from site data; getSiteType maps such a
 * string back to its constant, giving null when none matches exactly.
 */
package ixmetec.chronicbrowser.worldmap;

import java.util.Arrays;

public enum SiteType {
    Capital("HptStd"),
    City("City"),
    Castle("Castle"),
    Fort("Fort"),
    Kz("kz"),
    Tomb("tomb"),
    Arch("arch"),
    Cave("cave");


    private String city;
    SiteType(String city) {
        this.city = city;
    }


    public static SiteType getSiteType(String desiredOption) {
        for(SiteType option : Arrays.asList(SiteType.values())) {
            if (desiredOption.equals(option.getCity())) {
                return option;
            }
        }
        return null;
    }

    public String getCity() {
        return city;
    }
}
