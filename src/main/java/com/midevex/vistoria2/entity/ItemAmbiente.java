/*
 * Holds one inspected item of a room, built from a database cursor row in one of two shapes, and
 * renders it and its child items as a Portuguese sentence. The one-argument constructor reads a
 * joined row in which catalogue descriptions fill the text fields when present. The two-argument
 * constructor reads the raw row, keeping the ids and turning nullable numbers into null.
 * getTextoCompleto calls gerarTexto on this item and then on each child in list order,
 * concatenating the pieces. Children come only through setItensAmbientesFilhos, since neither
 * constructor fills that list.
 */
package com.midevex.vistoria2.entity;

import android.database.Cursor;

import java.util.List;

public class ItemAmbiente {
    private Long id;
    private Integer quantidade;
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
    /**
     * Left null by the one-argument constructor when the column is NULL, and never set by the
     * two-argument constructor.
     */
    private Boolean situacaoChecklist;
    private String complemento;
    private String idComparativo;
    private Long idItemPai;
    private String estadoCor;
    private Integer ordem;
    /**
     * Child items whose sentences follow the parent's in getTextoCompleto; null is treated the
     * same as an empty list.
     */
    private List<ItemAmbiente> itensAmbientesFilhos;

    public ItemAmbiente() {
    }

    /**
     * Expects the cursor to be positioned on a row that has every column named below, including
     * the descricao_* columns of the joined catalogue tables. qtd, id_status and ordem are read
     * without an isNull check, so those fields are never null after this constructor. The id_item,
     * id_material, id_pintura and id_cor values are not read here, so those fields stay null.
     */
    public ItemAmbiente(Cursor cursor) {
        this.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        this.setQuantidade(cursor.getInt(cursor.getColumnIndex("qtd")));
        // Prefer the catalogue description; fall back to the free-text value
        this.setOutroItem(cursor.getString(cursor.getColumnIndex("descricao_item")));
        // For example, descricao_item "Porta" with outro_item "porta velha" gives "Porta". The
        // free text is used only when the catalogue column is NULL, so a non-null empty
        // description still wins.
        if (this.getOutroItem() == null) {
            this.setOutroItem(cursor.getString(cursor.getColumnIndex("outro_item")));
        }
        // Material, paint and colour use the same fallback: the catalogue description first, then
        // the free-text column.
        this.setOutroMaterial(cursor.getString(cursor.getColumnIndex("descricao_material")));
        if (this.getOutroMaterial() == null) {
            this.setOutroMaterial(cursor.getString(cursor.getColumnIndex("outro_material")));
        }
        this.setOutraPintura(cursor.getString(cursor.getColumnIndex("descricao_pintura")));
        if (this.getOutraPintura() == null) {
            this.setOutraPintura(cursor.getString(cursor.getColumnIndex("outra_pintura")));
        }
        this.setOutraCor(cursor.getString(cursor.getColumnIndex("descricao_cor")));
        if (this.getOutraCor() == null) {
            this.setOutraCor(cursor.getString(cursor.getColumnIndex("outra_cor")));
        }
        this.setIdComparativo(cursor.getString(cursor.getColumnIndex("cod_comparativo")));
        this.setDescStatus(cursor.getString(cursor.getColumnIndex("descricao_status")));
        this.setIdStatus(cursor.getLong(cursor.getColumnIndex("id_status")));
        this.setEstado(cursor.getString(cursor.getColumnIndex("estado")));
        this.setEstadoCor(cursor.getString(cursor.getColumnIndex("estado_cor")));
        this.setComplemento(cursor.getString(cursor.getColumnIndex("complemento")));
        // The NULL check keeps idItemPai null for a top-level item instead of storing a number for
        // it.
        if (!cursor.isNull(cursor.getColumnIndex("id_item_pai"))) {
            this.setIdItemPai(cursor.getLong(cursor.getColumnIndex("id_item_pai")));
        }
        // The flag is stored as an integer, and any non-zero value becomes true.
        if (!cursor.isNull(cursor.getColumnIndex("situacao_checklist"))) {
            this.setSituacaoChecklist(cursor.getInt(cursor.getColumnIndex("situacao_checklist")) != 0);
        }
        this.setOrdem(cursor.getInt(cursor.getColumnIndex("ordem")));
    }

    /**
     * tabelaOrigem is never read; passing it only selects this mapping. Only raw columns are read,
     * with no description fallback, so the text fields hold just the free-text values. descStatus,
     * idItemPai and situacaoChecklist are not set and stay null. Each nullable numeric column goes
     * through isNull, so a NULL column maps to null rather than a number.
     */
    public ItemAmbiente(Cursor cursor, boolean tabelaOrigem) {
        this.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        this.setQuantidade(cursor.isNull(cursor.getColumnIndex("qtd")) ? null : cursor.getInt(cursor.getColumnIndex("qtd")));
        this.setOutroItem(cursor.getString(cursor.getColumnIndex("outro_item")));
        this.setIdItem(cursor.isNull(cursor.getColumnIndex("id_item")) ? null : cursor.getLong(cursor.getColumnIndex("id_item")));
        this.setOutroMaterial(cursor.getString(cursor.getColumnIndex("outro_material")));
        this.setIdMaterial(cursor.isNull(cursor.getColumnIndex("id_material")) ? null : cursor.getLong(cursor.getColumnIndex("id_material")));
        this.setOutraPintura(cursor.getString(cursor.getColumnIndex("outra_pintura")));
        this.setIdPintura(cursor.isNull(cursor.getColumnIndex("id_pintura")) ? null : cursor.getLong(cursor.getColumnIndex("id_pintura")));
        this.setOutraCor(cursor.getString(cursor.getColumnIndex("outra_cor")));
        this.setIdCor(cursor.isNull(cursor.getColumnIndex("id_cor")) ? null : cursor.getLong(cursor.getColumnIndex("id_cor")));
        this.setIdStatus(cursor.isNull(cursor.getColumnIndex("id_status")) ? null : cursor.getLong(cursor.getColumnIndex("id_status")));
        this.setEstado(cursor.getString(cursor.getColumnIndex("estado")));
        this.setEstadoCor(cursor.getString(cursor.getColumnIndex("estado_cor")));
        this.setIdComparativo(cursor.getString(cursor.getColumnIndex("cod_comparativo")));
        this.setComplemento(cursor.getString(cursor.getColumnIndex("complemento")));
        this.setOrdem(cursor.isNull(cursor.getColumnIndex("ordem")) ? null : cursor.getInt(cursor.getColumnIndex("ordem")));
    }

    /**
     * Goes down only one level, so a child's own children are not included. Each piece ends in ".
     * ", which leaves a trailing space on the result, as in "1 Porta de madeira. Fechadura na cor
     * prata. ".
     */
    public String getTextoCompleto() {
        StringBuilder texto = new StringBuilder("");
        texto.append(gerarTexto(this));
        if (this.itensAmbientesFilhos != null && !this.itensAmbientesFilhos.isEmpty()) {
            for (ItemAmbiente itemAmbiente : this.itensAmbientesFilhos) {
                texto.append(gerarTexto(itemAmbiente));
            }
        }
        return texto.toString();
    }

    /**
     * Builds the sentence from the item passed in, not from this, which lets getTextoCompleto
     * reuse it for children. Parts appear in a fixed order: quantity, name, material, paint,
     * colour, state, complement. Blank text fields are skipped. For example, quantidade 2,
     * outroItem " JANELA ", outroMaterial "Alumínio", outraCor "branco e preto" and estado "Bom"
     * give "2 Janela de alumínio nas cores branco e preto bom. ".
     */
    public String gerarTexto(ItemAmbiente itemAmbiente) {
        String nomeItem = "";
        StringBuilder texto = new StringBuilder("");
        // A zero or negative quantity is left out entirely.
        if (itemAmbiente.getQuantidade() != null && itemAmbiente.getQuantidade() > 0) {
            texto.append(itemAmbiente.getQuantidade()).append(" ");
        }

        if (itemAmbiente.getOutroItem() != null && !itemAmbiente.getOutroItem().trim().isEmpty()) {
            nomeItem = itemAmbiente.getOutroItem().toLowerCase().trim();
        }
        // Capitalise the first letter of the item name
        if (!nomeItem.trim().isEmpty()) {
            // Only an ASCII a–z first letter is raised; an accented or non-letter first character
            // is left as it is. The matched letter sits at index 0 and has no regex meaning, so
            // replaceFirst replaces exactly that character.
            texto.append(nomeItem.substring(0, 1).matches("[a-z]")
                    ? nomeItem.replaceFirst(nomeItem.substring(0, 1), nomeItem.substring(0, 1).toUpperCase())
                    : nomeItem);
        }
        if (itemAmbiente.getOutroMaterial() != null && !itemAmbiente.getOutroMaterial().trim().isEmpty()) {
            texto.append(" de ").append(itemAmbiente.getOutroMaterial().toLowerCase().trim());
        }
        if (itemAmbiente.getOutraPintura() != null && !itemAmbiente.getOutraPintura().trim().isEmpty()) {
            texto.append(" com pintura em ").append(itemAmbiente.getOutraPintura().toLowerCase().trim());
        }
        if (itemAmbiente.getOutraCor() != null && !itemAmbiente.getOutraCor().trim().isEmpty()) {
            String cores = itemAmbiente.getOutraCor().toLowerCase().trim();
            // The plural wording is chosen only when the text contains " e ", as in "branco e
            // azul". A comma list such as "branco, azul" still reads "na cor".
            if (cores.contains(" e ")) {
                texto.append(" nas cores ").append(cores);
            } else {
                texto.append(" na cor ").append(cores);
            }
        }
        // estado takes precedence. descStatus is appended only when estado is null or blank, and
        // then whenever descStatus is non-null.
        if (itemAmbiente.getEstado() != null && !itemAmbiente.getEstado().trim().isEmpty()) {
            texto.append(" ").append(itemAmbiente.getEstado().toLowerCase().trim());
        } else if (itemAmbiente.getDescStatus() != null) {
            texto.append(" ").append(itemAmbiente.getDescStatus().toLowerCase().trim());
        }
        // Unlike the other fields, the complement keeps its case and is only trimmed.
        if (itemAmbiente.getComplemento() != null && !itemAmbiente.getComplemento().trim().isEmpty()) {
            texto.append(", ").append(itemAmbiente.getComplemento().trim());
        }

        // Always appended, so an item with no usable fields still yields ". ".
        texto.append(". ");
        return texto.toString();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(Integer quantidade) {
        this.quantidade = quantidade;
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

    public String getComplemento() {
        return complemento;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    public String getIdComparativo() {
        return idComparativo;
    }

    public void setIdComparativo(String idComparativo) {
        this.idComparativo = idComparativo;
    }

    public List<ItemAmbiente> getItensAmbientesFilhos() {
        return itensAmbientesFilhos;
    }

    /**
     * Stores the given list reference, so later changes to that list show up in getTextoCompleto.
     */
    public void setItensAmbientesFilhos(List<ItemAmbiente> itensAmbientesFilhos) {
        this.itensAmbientesFilhos = itensAmbientesFilhos;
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

    public Long getIdItemPai() {
        return idItemPai;
    }

    public void setIdItemPai(Long idItemPai) {
        this.idItemPai = idItemPai;
    }

    public String getEstadoCor() {
        return estadoCor;
    }

    public void setEstadoCor(String estadoCor) {
        this.estadoCor = estadoCor;
    }

    public Boolean getSituacaoChecklist() {
        return situacaoChecklist;
    }

    public void setSituacaoChecklist(Boolean situacaoChecklist) {
        this.situacaoChecklist = situacaoChecklist;
    }

    public Integer getOrdem() {
        return ordem;
    }

    public void setOrdem(Integer ordem) {
        this.ordem = ordem;
    }
}
