/*
 * Keeps a fixed, ordered map from district keys to display labels and answers lookups by key or by
 * position. LinkedHashMap keeps insertion order, so index i means the same entry in
 * getDistritosLabels, getDistritoLabelByIndex and getDistritoValueByIndex.
 */
package com.midevex.vistoria2.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DistritoUtil {

    private static LinkedHashMap<String, String> distritos = new LinkedHashMap<String, String>() {{
        put("AVEIRO", "Aveiro");
        put("BEJA", "Beja");
        put("BRAGA", "Braga");
        put("BRAGANCA", "Bragança");
        put("CASTELO_BRANCO", "Castelo Branco");
        put("COIMBRA", "Coimbra");
        put("EVORA", "Évora");
        put("FARO", "Faro");
        put("GUARDA", "Guarda");
        put("LEIRIA", "Leiria");
        put("LISBOA", "Lisboa");
        put("PORTALEGRE", "Portalegre");
        put("PORTO", "Porto");
        put("SANTAREM", "Santarém");
        put("SETUBAL", "Setúbal");
        put("VIANA_CASTELO", "Viana do Castelo");
        put("VILA_REAL", "Vila Real");
        put("VISEU", "Viseu");
    }};

    public static String getDistritoLabel(String value){
        // Returns null for a key that is not in the map.
        return DistritoUtil.distritos.get(value);
    }

    public static List<String> getDistritosLabels(){
        return new ArrayList<>(DistritoUtil.distritos.values());
    }

    /**
     * Valid indexes are 0 to 17 and any other index throws. For example, index 1 gives the label
     * Beja here and the key BEJA from getDistritoValueByIndex.
     */
    public static String getDistritoLabelByIndex(int index){
        return (String)DistritoUtil.distritos.values().toArray()[index];
    }

    public static String getDistritoValueByIndex(int index){
        Map.Entry<String,String> entry = new ArrayList<>(DistritoUtil.distritos.entrySet()).get(index);
        return entry.getKey();
    }
}
