/*
 * Holds one media record tied to an inspection and one of its rooms, built from a cursor row or
 * through setters. The cursor constructor reads the ids, name, type, order, timestamp text and
 * sent flag. It does not read path, which is filled only through setPath. toString shows only the
 * name and order.
 */
package com.midevex.vistoria2.entity;

import android.database.Cursor;

public class Midia {
    private Long id;
    private String nome;
    private String path;
    private String tipo;
    /**
     * A primitive, so it is false unless set.
     */
    private boolean enviada;
    private Integer ordem;
    private String dataHora;
    private String idVistoriaMobile;
    private String idAmbienteVistoriaMobile;

    public Midia() {}

    public Midia(Cursor cursor) {
        this.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        this.setIdVistoriaMobile(cursor.getString(cursor.getColumnIndex("id_vistoria")));
        this.setIdAmbienteVistoriaMobile(cursor.getString(cursor.getColumnIndex("id_ambiente_vistoria")));
        this.setNome(cursor.getString(cursor.getColumnIndex("nome")));
        this.setTipo(cursor.getString(cursor.getColumnIndex("tipo")));
        // Read with getInt and no NULL check, so ordem is never null after the cursor constructor.
        this.setOrdem(cursor.getInt(cursor.getColumnIndex("ordem")));
        this.setDataHora(cursor.getString(cursor.getColumnIndex("data")));

        // The flag is stored as an integer: non-zero means true, and NULL is treated explicitly as
        // false.
        if (!cursor.isNull(cursor.getColumnIndex("enviada"))) {
            this.setEnviada(cursor.getInt(cursor.getColumnIndex("enviada")) != 0);
        } else {
            this.setEnviada(false);
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public boolean isEnviada() {
        return enviada;
    }

    public void setEnviada(boolean enviada) {
        this.enviada = enviada;
    }

    public Integer getOrdem() {
        return ordem;
    }

    public void setOrdem(Integer ordem) {
        this.ordem = ordem;
    }

    public String getDataHora() {
        return dataHora;
    }

    public void setDataHora(String dataHora) {
        this.dataHora = dataHora;
    }

    public String getIdVistoriaMobile() {
        return idVistoriaMobile;
    }

    public void setIdVistoriaMobile(String idVistoriaMobile) {
        this.idVistoriaMobile = idVistoriaMobile;
    }

    public String getIdAmbienteVistoriaMobile() {
        return idAmbienteVistoriaMobile;
    }

    public void setIdAmbienteVistoriaMobile(String idAmbienteVistoriaMobile) {
        this.idAmbienteVistoriaMobile = idAmbienteVistoriaMobile;
    }

    /**
     * Only nome and ordem appear in the output; ids and path are left out.
     */
    @Override
    public String toString() {
        return "Midia{" +
                "nome='" + nome + '\'' +
                ", ordem=" + ordem +
                '}';
    }
}
