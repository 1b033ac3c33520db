/*
 * Groups AmbienteComparacao items into three lists, for inserted, removed and altered ambientes.
 * Nothing here fills, sorts or cross-checks them, so each list is null until its setter runs. A
 * getter returns the stored instance, and an item could appear in more than one list.
 */
package com.midevex.vistoria2.entity;

import java.util.List;

public class VistoriaComparacao {

    private List<AmbienteComparacao> ambientesInseridos;
    private List<AmbienteComparacao> ambientesRemovidos;
    private List<AmbienteComparacao> ambientesAlterados;

    public List<AmbienteComparacao> getAmbientesAlterados() {
        return ambientesAlterados;
    }

    public void setAmbientesAlterados(List<AmbienteComparacao> ambientesAlterados) {
        this.ambientesAlterados = ambientesAlterados;
    }

    public List<AmbienteComparacao> getAmbientesRemovidos() {
        return ambientesRemovidos;
    }

    public void setAmbientesRemovidos(List<AmbienteComparacao> ambientesRemovidos) {
        this.ambientesRemovidos = ambientesRemovidos;
    }

    public List<AmbienteComparacao> getAmbientesInseridos() {
        return ambientesInseridos;
    }

    public void setAmbientesInseridos(List<AmbienteComparacao> ambientesInseridos) {
        this.ambientesInseridos = ambientesInseridos;
    }
}
