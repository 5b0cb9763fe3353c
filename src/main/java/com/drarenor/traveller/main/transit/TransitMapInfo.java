/*
 * Describes one transit map entry: file and display names, agency name and link, map URL, country,
 * and whether the map is enabled. Country and map URL can be set only through
 * createTransitMapInfo; the URL is then read through getMapUrl, and country appears only in
 * toString.
 */
package com.drarenor.traveller.main.transit;

public class TransitMapInfo {

    public String fileName;
    public String displayName;
    public String agencyName;
    public String agencyUrl;
    public long version;
    public boolean enabled;

    private String country;
    private String mapUrl;

    /**
     * The no-argument constructor leaves every string null, version 0 and the map disabled.
     */
    public TransitMapInfo() {
        enabled = false;
    }

    /**
     * Of the two strings for version and date, neither is stored, so version stays 0 after this
     * factory.
     */
    public static TransitMapInfo createTransitMapInfo(String pCountry, String pFileName, String pMapVersion, String pMapDate, String pDisplayName, String pAgencyName, String pMapUrl, String pAgencyUrl, boolean pEnabled) {
        TransitMapInfo newTransitMap = new TransitMapInfo();
        newTransitMap.country = pCountry;
        newTransitMap.fileName = pFileName;
        newTransitMap.displayName = pDisplayName;
        newTransitMap.agencyName = pAgencyName;
        newTransitMap.mapUrl = pMapUrl;
        newTransitMap.agencyUrl = pAgencyUrl;
        newTransitMap.enabled = pEnabled;
        return newTransitMap;
    }

    public String getMapUrl() {
        return mapUrl;
    }

    @Override
    public String toString() {
        return String.format("Transit Map Info: [Country=%s, File Name=%s, Display Name=%s, Agency Name = %s, Map Url=%s, Agency Url=%s]", country, fileName, displayName, agencyName, mapUrl, agencyUrl);
    }
}
