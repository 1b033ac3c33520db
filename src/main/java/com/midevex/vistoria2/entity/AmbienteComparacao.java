/*
 * Collects the differences found for one named environment, kept in three separate groups: general
 * items, furniture and accessories. Each group holds three lists: changed entries as Comparacao
 * pairs, and inserted and removed entries as plain strings. Getters hand back the live lists, so
 * callers fill them in place with add rather than through the setters.
 */
package com.midevex.vistoria2.entity;

import java.util.ArrayList;
import java.util.List;

public class AmbienteComparacao {
	private String nomeAmbiente;
	/**
	 * Every list starts empty instead of null, so a fresh instance can be appended to or iterated
	 * at once. A setter that is passed null breaks this.
	 */
	private List<Comparacao> itensAlterados = new ArrayList<>();
	private List<String> itensInseridos = new ArrayList<>();
	private List<String> itensRemovidos = new ArrayList<>();
	
	/**
	 * The furniture lists follow the same changed, inserted and removed split as the item lists
	 * above, each with its own list instance.
	 */
	private List<Comparacao> mobiliaAlterada = new ArrayList<>();
	private List<String> mobiliaInserida = new ArrayList<>();
	private List<String> mobiliaRemovida = new ArrayList<>();
	
	/**
	 * The accessory lists mirror the item and furniture groups. Each setter replaces the whole
	 * list reference, so any caller still holding the old list no longer affects this object.
	 */
	private List<Comparacao> acessorioAlterado = new ArrayList<>();
	private List<String> acessorioInserido = new ArrayList<>();
	private List<String> acessorioRemovido = new ArrayList<>();

	
	public String getNomeAmbiente() {
		return nomeAmbiente;
	}

	public void setNomeAmbiente(String nomeAmbiente) {
		this.nomeAmbiente = nomeAmbiente;
	}

	public List<Comparacao> getItensAlterados() {
		return itensAlterados;
	}

	public void setItensAlterados(List<Comparacao> itensAlterados) {
		this.itensAlterados = itensAlterados;
	}

	public List<String> getItensInseridos() {
		return itensInseridos;
	}

	public void setItensInseridos(List<String> itensInseridos) {
		this.itensInseridos = itensInseridos;
	}

	public List<String> getItensRemovidos() {
		return itensRemovidos;
	}

	public void setItensRemovidos(List<String> itensRemovidos) {
		this.itensRemovidos = itensRemovidos;
	}

	public List<Comparacao> getMobiliaAlterada() {
		return mobiliaAlterada;
	}

	public void setMobiliaAlterada(List<Comparacao> mobiliaAlterada) {
		this.mobiliaAlterada = mobiliaAlterada;
	}

	public List<String> getMobiliaInserida() {
		return mobiliaInserida;
	}

	public void setMobiliaInserida(List<String> mobiliaInserida) {
		this.mobiliaInserida = mobiliaInserida;
	}

	public List<String> getMobiliaRemovida() {
		return mobiliaRemovida;
	}

	public void setMobiliaRemovida(List<String> mobiliaRemovida) {
		this.mobiliaRemovida = mobiliaRemovida;
	}

	public List<Comparacao> getAcessorioAlterado() {
		return acessorioAlterado;
	}

	public void setAcessorioAlterado(List<Comparacao> acessorioAlterado) {
		this.acessorioAlterado = acessorioAlterado;
	}

	public List<String> getAcessorioInserido() {
		return acessorioInserido;
	}

	public void setAcessorioInserido(List<String> acessorioInserido) {
		this.acessorioInserido = acessorioInserido;
	}

	public List<String> getAcessorioRemovido() {
		return acessorioRemovido;
	}

	public void setAcessorioRemovido(List<String> acessorioRemovido) {
		this.acessorioRemovido = acessorioRemovido;
	}

}
