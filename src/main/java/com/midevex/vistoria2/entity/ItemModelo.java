/*
 * Holds one template item read from a cursor and renders it and its children as the same sentence
 * format ItemAmbiente uses. The cursor columns here have plain names (quantidade, item, material,
 * pintura, cor) with no catalogue fallback. The quantity is a Long. getTextoCompleto combines this
 * item's sentence with each child's in list order. The id fields, idStatus and ativo are set only
 * through their setters.
 */
package com.midevex.vistoria2.entity;

import android.database.Cursor;

import java.util.List;

public class ItemModelo {

    private Long id;
    private Long qtd;
    private Long idItem;
    private String outroItem;
    private Long idMaterial;
    private String outroMaterial;
    private Long idPintura;
    private String outraPintura;
    private Long idCor;
    private String outraCor;
    private Long idStatus;
    private String estado;
    private String descStatus;
    private String complemento;
    private Boolean ativo;
    private String estadoCor;
    /**
     * Child templates rendered after this one; null is treated the same as an empty list.
     */
    private List<ItemModelo> itemFilho;

    public ItemModelo() {
    }

    /**
     * Expects a positioned row containing every named column.
     */
    public ItemModelo(Cursor cursor) {
        this.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        // Read with getLong and no NULL check, so qtd is never null after this constructor.
        this.setQtd(cursor.getLong(cursor.getColumnIndex("quantidade")));
        this.setOutroItem(cursor.getString(cursor.getColumnIndex("item")));
        this.setOutroMaterial(cursor.getString(cursor.getColumnIndex("material")));
        this.setOutraPintura(cursor.getString(cursor.getColumnIndex("pintura")));
        this.setOutraCor(cursor.getString(cursor.getColumnIndex("cor")));
        this.setEstado(cursor.getString(cursor.getColumnIndex("estado")));
        this.setEstadoCor(cursor.getString(cursor.getColumnIndex("estado_cor")));
        // getColumnIndexOrThrow throws IllegalArgumentException when descricao_status is absent,
        // while the other lookups use getColumnIndex.
        this.setDescStatus(cursor.getString(cursor.getColumnIndexOrThrow("descricao_status")));
        this.setComplemento(cursor.getString(cursor.getColumnIndex("complemento")));
    }

    /**
     * Visits only direct children. Every piece ends in ". ", leaving a trailing space on the
     * result.
     */
    public String getTextoCompleto() {
        StringBuilder texto = new StringBuilder("");
        texto.append(gerarTexto(this));
        if (this.itemFilho != null && !this.itemFilho.isEmpty()) {
            for (ItemModelo filhos : this.itemFilho) {
                texto.append(gerarTexto(filhos));
            }
        }
        return texto.toString();
    }

    /**
     * Works on the argument rather than this. For example, qtd 1, item "mesa", cor "Marrom",
     * estado blank, descStatus "Regular" and complemento "Com riscos" give "1 Mesa na cor marrom
     * regular, Com riscos. ". A qtd of zero or less is omitted.
     */
    public String gerarTexto(ItemModelo itemModelo) {
        StringBuilder texto = new StringBuilder("");
        if (itemModelo.getQtd() != null && itemModelo.getQtd() > 0) {
            texto.append(itemModelo.getQtd()).append(" ");
        }

        String nomeItem = "";
        if (itemModelo.getOutroItem() != null && !itemModelo.getOutroItem().trim().isEmpty()) {
            nomeItem = itemModelo.getOutroItem().toLowerCase().trim();
        }
        // Capitalise the first letter of the item name
        if (!nomeItem.trim().isEmpty()) {
            // Uppercases only an ASCII a–z first letter. That letter is at index 0 and is literal
            // as a regex, so replaceFirst changes exactly that character.
            texto.append(nomeItem.substring(0, 1).matches("[a-z]")
                    ? nomeItem.replaceFirst(nomeItem.substring(0, 1), nomeItem.substring(0, 1).toUpperCase())
                    : nomeItem);
        }
        if (itemModelo.getOutroMaterial() != null && !itemModelo.getOutroMaterial().trim().isEmpty()) {
            texto.append(" de ").append(itemModelo.getOutroMaterial().toLowerCase().trim());
        }
        if (itemModelo.getOutraPintura() != null && !itemModelo.getOutraPintura().trim().isEmpty()) {
            texto.append(" com pintura em ").append(itemModelo.getOutraPintura().toLowerCase().trim());
        }
        if (itemModelo.getOutraCor() != null && !itemModelo.getOutraCor().trim().isEmpty()) {
            String cores = itemModelo.getOutraCor().toLowerCase().trim();
            // "nas cores" is used only when the text contains " e "; anything else reads "na cor".
            if (cores.contains(" e ")) {
                texto.append(" nas cores ").append(cores);
            } else {
                texto.append(" na cor ").append(cores);
            }
        }
        // descStatus is a fallback used only when estado is null or blank.
        if (itemModelo.getEstado() != null && !itemModelo.getEstado().trim().isEmpty()) {
            texto.append(" ").append(itemModelo.getEstado().toLowerCase().trim());
        } else if (itemModelo.getDescStatus() != null ) {
            texto.append(" ").append(itemModelo.getDescStatus().toLowerCase().trim());
        }
        if (itemModelo.getComplemento() != null && !itemModelo.getComplemento().trim().isEmpty()) {
            texto.append(", ").append(itemModelo.getComplemento().trim());
        }

        // Always appended, so an empty item still renders as ". ".
        texto.append(". ");
        return texto.toString();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getIdItem() {
        return idItem;
    }

    public void setIdItem(Long idItem) {
        this.idItem = idItem;
    }

    public String getOutroItem() {
        return outroItem;
    }

    public void setOutroItem(String outroItem) {
        this.outroItem = outroItem;
    }

    public Long getIdMaterial() {
        return idMaterial;
    }

    public void setIdMaterial(Long idMaterial) {
        this.idMaterial = idMaterial;
    }

    public String getOutroMaterial() {
        return outroMaterial;
    }

    public void setOutroMaterial(String outroMaterial) {
        this.outroMaterial = outroMaterial;
    }

    public Long getIdPintura() {
        return idPintura;
    }

    public void setIdPintura(Long idPintura) {
        this.idPintura = idPintura;
    }

    public String getOutraPintura() {
        return outraPintura;
    }

    public void setOutraPintura(String outraPintura) {
        this.outraPintura = outraPintura;
    }

    public Long getIdCor() {
        return idCor;
    }

    public void setIdCor(Long idCor) {
        this.idCor = idCor;
    }

    public String getOutraCor() {
        return outraCor;
    }

    public void setOutraCor(String outraCor) {
        this.outraCor = outraCor;
    }

    public Long getIdStatus() {
        return idStatus;
    }

    public void setIdStatus(Long idStatus) {
        this.idStatus = idStatus;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getDescStatus() {
        return descStatus;
    }

    public void setDescStatus(String descStatus) {
        this.descStatus = descStatus;
    }

    public List<ItemModelo> getItemFilho() {
        return itemFilho;
    }

    public String getComplemento() {
        return complemento;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    public void setItemFilho(List<ItemModelo> itemFilho) {
        this.itemFilho = itemFilho;
    }

    public Long getQtd() {
        return qtd;
    }

    public void setQtd(Long qtd) {
        this.qtd = qtd;
    }

    public String getEstadoCor() {
        return estadoCor;
    }

    public void setEstadoCor(String estadoCor) {
        this.estadoCor = estadoCor;
    }

    public Boolean getAtivo() {
        return ativo;
    }

    public void setAtivo(Boolean ativo) {
        this.ativo = ativo;
    }
}
