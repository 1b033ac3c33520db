package com.midevex.vistoria2.entity;

/**
 * Holds one GPS point of the inspector, sent inside Vistoria. lat and lng are null when no position
 * was captured.
 */
public class LocalizacaoVistoriador {

    private Long idVistoria;
    private String data;
    private Double lat;
    private Double lng;

    public Long getIdVistoria() {
        return idVistoria;
    }

    public void setIdVistoria(Long idVistoria) {
        this.idVistoria = idVistoria;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }
}
