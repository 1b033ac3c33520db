/*
 * Pairs the current and the previous description of one entry that changed between two states.
 */
package com.midevex.vistoria2.entity;

public class Comparacao {
	private String descricaoAtual;
	private String descricaoAnterior;
	
	public String getDescricaoAtual() {
		return descricaoAtual;
	}
	public void setDescricaoAtual(String descricaoAtual) {
		this.descricaoAtual = descricaoAtual;
	}
	public String getDescricaoAnterior() {
		return descricaoAnterior;
	}
	public void setDescricaoAnterior(String descricaoAnterior) {
		this.descricaoAnterior = descricaoAnterior;
	}
}
