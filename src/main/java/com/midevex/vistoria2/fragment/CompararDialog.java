/*
 * Builds a dialog that lists the differences between two inspections, each read from the content
 * provider as rooms with their items, accessories and furniture. newInstance stores both ids in
 * the fragment arguments. onCreateDialog inflates the layout, keeps its container and calls
 * loadDadosVistoria, which calls comparar, which calls loadVistoria once per id. comparar pairs
 * rooms and their contents by comparison code and sorts them into altered, inserted and removed
 * groups. loadDadosVistoria turns those groups into indented text views appended to the container,
 * and when no group has entries it shows a toast and dismisses the dialog.
 */
package com.midevex.vistoria2.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.midevex.vistoria2.R;
import com.midevex.vistoria2.data.VistoriaContract;
import com.midevex.vistoria2.entity.Acessorio;
import com.midevex.vistoria2.entity.AmbienteComparacao;
import com.midevex.vistoria2.entity.AmbienteVistoria;
import com.midevex.vistoria2.entity.Comparacao;
import com.midevex.vistoria2.entity.ItemAmbiente;
import com.midevex.vistoria2.entity.Mobilia;
import com.midevex.vistoria2.entity.Vistoria;
import com.midevex.vistoria2.entity.VistoriaComparacao;

import java.util.ArrayList;
import java.util.List;

/**
 * The dialog content is built entirely in code, and every query and view creation runs
 * synchronously inside onCreateDialog before the dialog is returned.
 */
public class CompararDialog extends DialogFragment {

	/**
	 * Container that receives every generated row; it is assigned in onCreateDialog and must be
	 * set before loadDadosVistoria runs, since that method only appends to it.
	 */
	LinearLayout llAmbientes;
	
	/**
	 * Set to true as soon as any of the three room groups is non-empty; if it is still false at
	 * the end of loadDadosVistoria, the dialog dismisses itself.
	 */
	boolean isAlterado = false;
	
	/**
	 * Both ids are unboxed when passed to putLong, so neither may be null; a null argument throws
	 * NullPointerException here. comparar reads them back under the same two keys, so the key
	 * strings must stay in sync.
	 */
	public static CompararDialog newInstance(Long idVistoriaAtual, Long idVistoriaComparar) {
	    CompararDialog f = new CompararDialog();
	    
	    Bundle args = new Bundle();
	    args.putLong("idVistoriaAtual", idVistoriaAtual);
	    args.putLong("idVistoriaComparar", idVistoriaComparar);
	    // Keeping the ids in the arguments bundle lets the framework restore them when the
	    // fragment is recreated, which constructor parameters would not survive.
	    f.setArguments(args);

	    return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Inflated without a parent because the detached view is handed to setView; llAmbientes is
		// looked up from this same view.
		View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_comparar, null);
		
		AlertDialog dialog = new AlertDialog.Builder(getActivity())
		.setView(view)
		.setTitle("Comparação")
		.setPositiveButton(android.R.string.ok, new Dialog.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismiss();
			}
		})
		.create();
		
		llAmbientes = view.findViewById(R.id.ll_ambientes);
		
		// All content-provider queries and all row creation happen here, before the dialog is
		// shown.
		loadDadosVistoria();
		
		return dialog;
	}
	

	/**
	 * Renders the result of comparar in three blocks, in this order: altered rooms, inserted
	 * rooms, removed rooms. Each block starts with a title, then each room's name in bold, then
	 * its sections. Indentation encodes depth: room names have no margin, section headings 10dp
	 * and entries 20dp.
	 */
	private void loadDadosVistoria() {
		VistoriaComparacao comparacao = comparar();
		
		LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		
		if (!comparacao.getAmbientesAlterados().isEmpty()) {
			isAlterado = true;
			
			TextView textViewTitulo = (TextView) vi.inflate(R.layout.text_view_title, llAmbientes, false);
			// size() == 1 picks the singular title; an empty list never reaches here, and two or
			// more rooms pick the plural.
			textViewTitulo.setText(comparacao.getAmbientesAlterados().size() == 1 ? "Ambiente alterado" : "Ambientes alterados");
			llAmbientes.addView(textViewTitulo);
			
			for (AmbienteComparacao ambiente : comparacao.getAmbientesAlterados()) {
				
				TextView textViewNomeAmbiente = (TextView) vi.inflate(R.layout.text_view_label_bold, llAmbientes, false);
				textViewNomeAmbiente.setText(ambiente.getNomeAmbiente());
				llAmbientes.addView(textViewNomeAmbiente);
				
				// Each of the nine sections below is printed only when its list is non-empty, so a
				// section without entries leaves no heading behind.
				if (!ambiente.getItensAlterados().isEmpty()) {
					TextView textViewSub = (TextView) vi.inflate(R.layout.text_view_label_bold, llAmbientes, false);
					// Inflating with llAmbientes as parent but attachToRoot false makes the
					// inflater generate layout params from the LinearLayout, which are
					// MarginLayoutParams; this cast and the leftMargin edit depend on that, and
					// addView then adds the view explicitly.
					MarginLayoutParams params = (MarginLayoutParams) textViewSub.getLayoutParams();
					// applyDimension converts 10dp to pixels for the screen density and the int
					// cast truncates; at density 1.75 this gives 17.5, stored as 17. The params
					// object is changed in place before addView, so the margin applies when the
					// view is added.
					params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
					
					textViewSub.setText(ambiente.getItensAlterados().size() == 1 ? "Item alterado:" : "Itens alterados:");
					llAmbientes.addView(textViewSub);
					
					// Every altered entry produces two lines: first the previous description, then
					// the current one.
					for (Comparacao itemComparacao : ambiente.getItensAlterados()) {
						 
						TextView textViewItem = (TextView) vi.inflate(R.layout.text_view_label, llAmbientes, false);
						params = (MarginLayoutParams) textViewItem.getLayoutParams();
						params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
						
						SpannableString spanString = new SpannableString("Anterior: " + itemComparacao.getDescricaoAnterior());
						// The span covers indices 0 to 9, exactly the nine characters of
						// "Anterior:" including the colon, so only the label is bold and the space
						// and description keep the normal style. Changing the label text requires
						// changing this end index.
						spanString.setSpan(new TextAppearanceSpan(getActivity(), R.style.labelBold), 0, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						textViewItem.setText(spanString);
						llAmbientes.addView(textViewItem);
						
						TextView textViewItem2 = (TextView) vi.inflate(R.layout.text_view_label, llAmbientes, false);
						params = (MarginLayoutParams) textViewItem2.getLayoutParams();
						params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
						
						spanString = new SpannableString("Atual: " + itemComparacao.getDescricaoAtual());
						// End index 6 matches the six characters of "Atual:", following the same
						// rule as the previous line's label.
						spanString.setSpan(new TextAppearanceSpan(getActivity(), R.style.labelBold), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						textViewItem2.setText(spanString);
						llAmbientes.addView(textViewItem2);
					}
				}
				
				if (!ambiente.getItensInseridos().isEmpty()) {
					TextView textViewSub = (TextView) vi.inflate(R.layout.text_view_label_bold, llAmbientes, false);
					MarginLayoutParams params = (MarginLayoutParams) textViewSub.getLayoutParams();
					params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
					
					textViewSub.setText(ambiente.getItensInseridos().size() == 1 ? "Item inserido:" : "Itens inseridos:");
					llAmbientes.addView(textViewSub);
					
					// Inserted and removed entries are plain strings, printed one per line with a
					// leading dash at 20dp.
					for (String item : ambiente.getItensInseridos()) {
						 
						TextView textViewItem = (TextView) vi.inflate(R.layout.text_view_label, llAmbientes, false);
						params = (MarginLayoutParams) textViewItem.getLayoutParams();
						params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
						
						textViewItem.setText("- " + item);
						llAmbientes.addView(textViewItem);
					}
				}
				
				if (!ambiente.getItensRemovidos().isEmpty()) {
					TextView textViewSub = (TextView) vi.inflate(R.layout.text_view_label_bold, llAmbientes, false);
					MarginLayoutParams params = (MarginLayoutParams) textViewSub.getLayoutParams();
					params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
					
					textViewSub.setText(ambiente.getItensRemovidos().size() == 1 ? "Item removido:" : "Itens removidos:");
					llAmbientes.addView(textViewSub);
					
					for (String item : ambiente.getItensRemovidos()) {
						 
						TextView textViewItem = (TextView) vi.inflate(R.layout.text_view_label, llAmbientes, false);
						params = (MarginLayoutParams) textViewItem.getLayoutParams();
						params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
						
						textViewItem.setText("- " + item);
						llAmbientes.addView(textViewItem);
					}
				}
				
				// Accessory and furniture sections repeat the item layout exactly: altered entries
				// as previous/current pairs, inserted and removed entries as dash lines.
				if (!ambiente.getAcessorioAlterado().isEmpty()) {
					TextView textViewSub = (TextView) vi.inflate(R.layout.text_view_label_bold, llAmbientes, false);
					MarginLayoutParams params = (MarginLayoutParams) textViewSub.getLayoutParams();
					params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
					
					textViewSub.setText(ambiente.getAcessorioAlterado().size() == 1 ? "Acessório alterado:" : "Acessórios alterados:");
					llAmbientes.addView(textViewSub);
					
					for (Comparacao itemComparacao : ambiente.getAcessorioAlterado()) {
						 
						TextView textViewItem = (TextView) vi.inflate(R.layout.text_view_label, llAmbientes, false);
						params = (MarginLayoutParams) textViewItem.getLayoutParams();
						params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
						
						SpannableString spanString = new SpannableString("Anterior: " + itemComparacao.getDescricaoAnterior());
						spanString.setSpan(new TextAppearanceSpan(getActivity(), R.style.labelBold), 0, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						textViewItem.setText(spanString);
						llAmbientes.addView(textViewItem);
						
						TextView textViewItem2 = (TextView) vi.inflate(R.layout.text_view_label, llAmbientes, false);
						params = (MarginLayoutParams) textViewItem2.getLayoutParams();
						params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
						
						spanString = new SpannableString("Atual: " + itemComparacao.getDescricaoAtual());
						spanString.setSpan(new TextAppearanceSpan(getActivity(), R.style.labelBold), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						textViewItem2.setText(spanString);
						llAmbientes.addView(textViewItem2);
					}
				}
				
				if (!ambiente.getAcessorioInserido().isEmpty()) {
					TextView textViewSub = (TextView) vi.inflate(R.layout.text_view_label_bold, llAmbientes, false);
					MarginLayoutParams params = (MarginLayoutParams) textViewSub.getLayoutParams();
					params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
					
					textViewSub.setText(ambiente.getAcessorioInserido().size() == 1 ? "Acessório inserido:" : "Acessórios inseridos:");
					llAmbientes.addView(textViewSub);
					
					for (String item : ambiente.getAcessorioInserido()) {
						 
						TextView textViewItem = (TextView) vi.inflate(R.layout.text_view_label, llAmbientes, false);
						params = (MarginLayoutParams) textViewItem.getLayoutParams();
						params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
						
						textViewItem.setText("- " + item);
						llAmbientes.addView(textViewItem);
					}
				}
				
				if (!ambiente.getAcessorioRemovido().isEmpty()) {
					TextView textViewSub = (TextView) vi.inflate(R.layout.text_view_label_bold, llAmbientes, false);
					MarginLayoutParams params = (MarginLayoutParams) textViewSub.getLayoutParams();
					params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
					
					textViewSub.setText(ambiente.getAcessorioRemovido().size() == 1 ? "Acessório removido:" : "Acessórios removidos:");
					llAmbientes.addView(textViewSub);
					
					for (String item : ambiente.getAcessorioRemovido()) {
						 
						TextView textViewItem = (TextView) vi.inflate(R.layout.text_view_label, llAmbientes, false);
						params = (MarginLayoutParams) textViewItem.getLayoutParams();
						params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
						
						textViewItem.setText("- " + item);
						llAmbientes.addView(textViewItem);
					}
				}
				
				if (!ambiente.getMobiliaAlterada().isEmpty()) {
					TextView textViewSub = (TextView) vi.inflate(R.layout.text_view_label_bold, llAmbientes, false);
					MarginLayoutParams params = (MarginLayoutParams) textViewSub.getLayoutParams();
					params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
					
					textViewSub.setText(ambiente.getMobiliaAlterada().size() == 1 ? "Mobília alterada:" : "Mobílias alteradas:");
					llAmbientes.addView(textViewSub);
					
					for (Comparacao itemComparacao : ambiente.getMobiliaAlterada()) {
						 
						TextView textViewItem = (TextView) vi.inflate(R.layout.text_view_label, llAmbientes, false);
						params = (MarginLayoutParams) textViewItem.getLayoutParams();
						params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
						
						SpannableString spanString = new SpannableString("Anterior: " + itemComparacao.getDescricaoAnterior());
						spanString.setSpan(new TextAppearanceSpan(getActivity(), R.style.labelBold), 0, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						textViewItem.setText(spanString);
						llAmbientes.addView(textViewItem);
						
						TextView textViewItem2 = (TextView) vi.inflate(R.layout.text_view_label, llAmbientes, false);
						params = (MarginLayoutParams) textViewItem2.getLayoutParams();
						params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
						
						spanString = new SpannableString("Atual: " + itemComparacao.getDescricaoAtual());
						spanString.setSpan(new TextAppearanceSpan(getActivity(), R.style.labelBold), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						textViewItem2.setText(spanString);
						llAmbientes.addView(textViewItem2);
					}
				}
				
				if (!ambiente.getMobiliaInserida().isEmpty()) {
					TextView textViewSub = (TextView) vi.inflate(R.layout.text_view_label_bold, llAmbientes, false);
					MarginLayoutParams params = (MarginLayoutParams) textViewSub.getLayoutParams();
					params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
					
					textViewSub.setText(ambiente.getMobiliaInserida().size() == 1 ? "Mobília inserida:" : "Mobílias inseridas:");
					llAmbientes.addView(textViewSub);
					
					for (String item : ambiente.getMobiliaInserida()) {
						 
						TextView textViewItem = (TextView) vi.inflate(R.layout.text_view_label, llAmbientes, false);
						params = (MarginLayoutParams) textViewItem.getLayoutParams();
						params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
						
						textViewItem.setText("- " + item);
						llAmbientes.addView(textViewItem);
					}
				}
				
				if (!ambiente.getMobiliaRemovida().isEmpty()) {
					TextView textViewSub = (TextView) vi.inflate(R.layout.text_view_label_bold, llAmbientes, false);
					MarginLayoutParams params = (MarginLayoutParams) textViewSub.getLayoutParams();
					params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
					
					textViewSub.setText(ambiente.getMobiliaRemovida().size() == 1 ? "Mobília removida:" : "Mobílias removidas:");
					llAmbientes.addView(textViewSub);
					
					for (String item : ambiente.getMobiliaRemovida()) {
						 
						TextView textViewItem = (TextView) vi.inflate(R.layout.text_view_label, llAmbientes, false);
						params = (MarginLayoutParams) textViewItem.getLayoutParams();
						params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
						
						textViewItem.setText("- " + item);
						llAmbientes.addView(textViewItem);
					}
				}
			}
		}
		
		
		// A room present only in the current inspection: its items are listed directly under the
		// room name at 10dp with no heading of their own, while accessories and furniture get a
		// heading at 10dp and entries at 20dp.
		if (!comparacao.getAmbientesInseridos().isEmpty()) {
			isAlterado = true;
			
			TextView textViewTitulo = (TextView) vi.inflate(R.layout.text_view_title, llAmbientes, false);
			textViewTitulo.setText(comparacao.getAmbientesInseridos().size() == 1 ? "Ambiente inserido" : "Ambientes inseridos");
			llAmbientes.addView(textViewTitulo);
			
			for (AmbienteComparacao ambiente : comparacao.getAmbientesInseridos()) {
				TextView textViewNomeAmbiente = (TextView) vi.inflate(R.layout.text_view_label_bold, llAmbientes, false);
				textViewNomeAmbiente.setText(ambiente.getNomeAmbiente());
				llAmbientes.addView(textViewNomeAmbiente);
				
				for (String descricao : ambiente.getItensInseridos()) {
					TextView textViewSub = (TextView) vi.inflate(R.layout.text_view_label, llAmbientes, false);
					MarginLayoutParams params = (MarginLayoutParams) textViewSub.getLayoutParams();
					params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
					
					textViewSub.setText("- " + descricao);
					llAmbientes.addView(textViewSub);
				}
				
				// In this block the headings drop the word inserted, since the block title already
				// says it.
				if (!ambiente.getAcessorioInserido().isEmpty()) {
					TextView textViewSub = (TextView) vi.inflate(R.layout.text_view_label_bold, llAmbientes, false);
					MarginLayoutParams params = (MarginLayoutParams) textViewSub.getLayoutParams();
					params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
					
					textViewSub.setText(ambiente.getAcessorioInserido().size() == 1 ? "Acessório:" : "Acessórios:");
					llAmbientes.addView(textViewSub);
					
					for (String item : ambiente.getAcessorioInserido()) {
						 
						TextView textViewItem = (TextView) vi.inflate(R.layout.text_view_label, llAmbientes, false);
						params = (MarginLayoutParams) textViewItem.getLayoutParams();
						params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
						
						textViewItem.setText("- " + item);
						llAmbientes.addView(textViewItem);
					}
				}
				
				if (!ambiente.getMobiliaInserida().isEmpty()) {
					TextView textViewSub = (TextView) vi.inflate(R.layout.text_view_label_bold, llAmbientes, false);
					MarginLayoutParams params = (MarginLayoutParams) textViewSub.getLayoutParams();
					params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
					
					textViewSub.setText(ambiente.getMobiliaInserida().size() == 1 ? "Mobília:" : "Mobílias:");
					llAmbientes.addView(textViewSub);
					
					for (String item : ambiente.getMobiliaInserida()) {
						 
						TextView textViewItem = (TextView) vi.inflate(R.layout.text_view_label, llAmbientes, false);
						params = (MarginLayoutParams) textViewItem.getLayoutParams();
						params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
						
						textViewItem.setText("- " + item);
						llAmbientes.addView(textViewItem);
					}
				}
			}
		}
		
		// Mirror of the inserted block, for rooms present only in the previous inspection, listing
		// what they contained.
		if (!comparacao.getAmbientesRemovidos().isEmpty()) {
			isAlterado = true;
			
					
			TextView textViewTitulo = (TextView) vi.inflate(R.layout.text_view_title, llAmbientes, false);
			textViewTitulo.setText(comparacao.getAmbientesRemovidos().size() == 1 ? "Ambiente removido" : "Ambientes removidos");
			llAmbientes.addView(textViewTitulo);
			
			for (AmbienteComparacao ambiente : comparacao.getAmbientesRemovidos()) {
				
				TextView textViewNomeAmbiente = (TextView) vi.inflate(R.layout.text_view_label_bold, llAmbientes, false);
				textViewNomeAmbiente.setText(ambiente.getNomeAmbiente());
				llAmbientes.addView(textViewNomeAmbiente);
				
				// Items of a removed room are listed at 10dp without a heading, just as items of
				// an inserted room are.
				for (String descricao : ambiente.getItensRemovidos()) {
					TextView textViewSub = (TextView) vi.inflate(R.layout.text_view_label, llAmbientes, false);
					MarginLayoutParams params = (MarginLayoutParams) textViewSub.getLayoutParams();
					params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
					
					textViewSub.setText("- " + descricao);
					llAmbientes.addView(textViewSub);
				}
				
				if (!ambiente.getAcessorioRemovido().isEmpty()) {
					TextView textViewSub = (TextView) vi.inflate(R.layout.text_view_label_bold, llAmbientes, false);
					MarginLayoutParams params = (MarginLayoutParams) textViewSub.getLayoutParams();
					params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
					
					textViewSub.setText(ambiente.getAcessorioRemovido().size() == 1 ? "Acessório:" : "Acessórios:");
					llAmbientes.addView(textViewSub);
					
					for (String item : ambiente.getAcessorioRemovido()) {
						 
						TextView textViewItem = (TextView) vi.inflate(R.layout.text_view_label, llAmbientes, false);
						params = (MarginLayoutParams) textViewItem.getLayoutParams();
						params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
						
						textViewItem.setText("- " + item);
						llAmbientes.addView(textViewItem);
					}
				}
				
				if (!ambiente.getMobiliaRemovida().isEmpty()) {
					TextView textViewSub = (TextView) vi.inflate(R.layout.text_view_label_bold, llAmbientes, false);
					MarginLayoutParams params = (MarginLayoutParams) textViewSub.getLayoutParams();
					params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
					
					textViewSub.setText(ambiente.getMobiliaRemovida().size() == 1 ? "Mobília:" : "Mobílias:");
					llAmbientes.addView(textViewSub);
					
					for (String item : ambiente.getMobiliaRemovida()) {
						 
						TextView textViewItem = (TextView) vi.inflate(R.layout.text_view_label, llAmbientes, false);
						params = (MarginLayoutParams) textViewItem.getLayoutParams();
						params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
						
						textViewItem.setText("- " + item);
						llAmbientes.addView(textViewItem);
					}
				}
			}
		}
		
		
		// Reached when all three groups are empty, which includes the case where neither
		// inspection has any room; the toast tells the user why the dialog closes at once.
		if (!isAlterado) {
			Toast.makeText(getActivity(), "Nenhuma alteração encontrada", Toast.LENGTH_SHORT).show();
			
			dismiss();
		}
		
	}
	
	/**
	 * Loads both inspections and classifies their rooms. A current room is paired with every
	 * previous room that has an equal comparison code, and each pair yields its own
	 * AmbienteComparacao, kept only if any of its nine lists has entries. Current rooms never
	 * paired are reported as inserted, and previous rooms never paired as removed. Matching uses
	 * nested loops, so cost grows with the product of the two room counts, and likewise for the
	 * contents of each pair.
	 */
	private VistoriaComparacao comparar(){
		// getLong returns 0 when a key is absent, so a fragment not created through newInstance
		// would query inspection 0 for that side.
		Vistoria vistoriaAtual = loadVistoria(getArguments().getLong("idVistoriaAtual"));
		Vistoria vistoriaAnterior = loadVistoria(getArguments().getLong("idVistoriaComparar"));
		
		VistoriaComparacao comparacao = new VistoriaComparacao();
		// The three result lists are set here so loadDadosVistoria can call isEmpty on them
		// without null checks.
		comparacao.setAmbientesAlterados(new ArrayList<AmbienteComparacao>());
		comparacao.setAmbientesInseridos(new ArrayList<AmbienteComparacao>());
		comparacao.setAmbientesRemovidos(new ArrayList<AmbienteComparacao>());
		
		// These lists record the codes of paired rooms so the later passes can tell which rooms
		// had no counterpart; duplicates are harmless because the lists are only used with
		// contains.
		List<String> idsAmbientesAnterior = new ArrayList<String>();
		List<String> idsAmbientesAtual = new ArrayList<String>();
		
		// Rooms, items, accessories and furniture are matched between both inspections by their comparison code
		for (AmbienteVistoria ambienteAtual : vistoriaAtual.getAmbientesVistoriasTO()) {
			for (AmbienteVistoria ambienteAnterior : vistoriaAnterior.getAmbientesVistoriasTO()) {
				// equals is called on the current room's code, so every current room needs a
				// non-null cod_comparativo; a previous room with a null code never matches,
				// because equals(null) is false.
				if (ambienteAtual.getIdComparativo().equals(ambienteAnterior.getIdComparativo())) {
					
					AmbienteComparacao ambienteComparacao = new AmbienteComparacao();
					// The display name comes from getOutroAmbiente, which loadVistoria fills with
					// the composed room name.
					ambienteComparacao.setNomeAmbiente(ambienteAtual.getOutroAmbiente());
					
					idsAmbientesAtual.add(ambienteAtual.getIdComparativo());
					idsAmbientesAnterior.add(ambienteAnterior.getIdComparativo());
					
					// Lists of paired item codes, rebuilt for each room pair so codes never carry
					// over between rooms.
					List<String> idsItensAtual = new ArrayList<String>();
					List<String> idsItensAnterior = new ArrayList<String>();
					
					for (ItemAmbiente itemAtual : ambienteAtual.getItensAmbientesTo()) {
						for (ItemAmbiente itemAnterior : ambienteAnterior.getItensAmbientesTo()) {
							if (itemAtual.getIdComparativo().equals(itemAnterior.getIdComparativo())) {
								idsItensAtual.add(itemAtual.getIdComparativo());
								idsItensAnterior.add(itemAnterior.getIdComparativo());
								
								// Paired items count as altered only when their full text differs;
								// equal text leaves the item out of the report.
								if (!itemAtual.getTextoCompleto().equals(itemAnterior.getTextoCompleto())) {
									Comparacao itemComparacao = new Comparacao();
									itemComparacao.setDescricaoAtual(itemAtual.getTextoCompleto());
									itemComparacao.setDescricaoAnterior(itemAnterior.getTextoCompleto());
									
									// These add calls rely on AmbienteComparacao returning
									// non-null lists from its getters, since comparar never sets
									// them.
									ambienteComparacao.getItensAlterados().add(itemComparacao);
								}
							}
						}
					}
					
					// Example: current items with codes A and B, previous with B and C. B is
					// paired and becomes altered only if its text changed. A is not in
					// idsItensAtual and is reported as inserted. C is not in idsItensAnterior and
					// is reported as removed.
					for (ItemAmbiente itemAtual : ambienteAtual.getItensAmbientesTo()) {
						if (!idsItensAtual.contains(itemAtual.getIdComparativo())) {
							ambienteComparacao.getItensInseridos().add(itemAtual.getTextoCompleto());
						}
					}
					
					for (ItemAmbiente itemAnterior : ambienteAnterior.getItensAmbientesTo()) {
						if (!idsItensAnterior.contains(itemAnterior.getIdComparativo())) {
							ambienteComparacao.getItensRemovidos().add(itemAnterior.getTextoCompleto());
						}
					}
					
					List<String> idsAcessoriosAtual = new ArrayList<String>();
					List<String> idsAcessoriosAnterior = new ArrayList<String>();
					
					// Accessories follow the same pair, insert and remove scheme as items,
					// comparing getTexto instead of getTextoCompleto.
					for (Acessorio acessorioAtual : ambienteAtual.getAcessoriosTo()) {
						for (Acessorio acessorioAnterior : ambienteAnterior.getAcessoriosTo()) {
							if (acessorioAtual.getIdComparativo().equals(acessorioAnterior.getIdComparativo())) {
								idsAcessoriosAtual.add(acessorioAtual.getIdComparativo());
								idsAcessoriosAnterior.add(acessorioAnterior.getIdComparativo());
								
								if (!acessorioAtual.getTexto().equals(acessorioAnterior.getTexto())) {
									Comparacao itemComparacao = new Comparacao();
									itemComparacao.setDescricaoAnterior(acessorioAnterior.getTexto());
									itemComparacao.setDescricaoAtual(acessorioAtual.getTexto());
									
									ambienteComparacao.getAcessorioAlterado().add(itemComparacao);
								}
							}
						}
					}
					
					for (Acessorio acessorioAtual : ambienteAtual.getAcessoriosTo()) {
						if (!idsAcessoriosAtual.contains(acessorioAtual.getIdComparativo())) {
							ambienteComparacao.getAcessorioInserido().add(acessorioAtual.getTexto());
						}
					}
					
					for (Acessorio acessorioAnterior : ambienteAnterior.getAcessoriosTo()) {
						if (!idsAcessoriosAnterior.contains(acessorioAnterior.getIdComparativo())) {
							ambienteComparacao.getAcessorioRemovido().add(acessorioAnterior.getTexto());
						}
					}
					
					List<String> idsMobiliasAtual = new ArrayList<String>();
					List<String> idsMobiliasAnterior = new ArrayList<String>();
					
					// Furniture repeats the same scheme once more, with its own code lists.
					for (Mobilia mobiliaAtual : ambienteAtual.getMobiliasTo()) {
						for (Mobilia mobiliaAnterior : ambienteAnterior.getMobiliasTo()) {
							if (mobiliaAtual.getIdComparativo().equals(mobiliaAnterior.getIdComparativo())) {
								idsMobiliasAtual.add(mobiliaAtual.getIdComparativo());
								idsMobiliasAnterior.add(mobiliaAnterior.getIdComparativo());
								
								if (!mobiliaAtual.getTexto().equals(mobiliaAnterior.getTexto())) {
									Comparacao itemComparacao = new Comparacao();
									itemComparacao.setDescricaoAnterior(mobiliaAnterior.getTexto());
									itemComparacao.setDescricaoAtual(mobiliaAtual.getTexto());
									
									ambienteComparacao.getMobiliaAlterada().add(itemComparacao);
								}
							}
						}
					}
					
					for (Mobilia mobiliaAtual : ambienteAtual.getMobiliasTo()) {
						if (!idsMobiliasAtual.contains(mobiliaAtual.getIdComparativo())) {
							ambienteComparacao.getMobiliaInserida().add(mobiliaAtual.getTexto());
						}
					}
					
					for (Mobilia mobiliaAnterior : ambienteAnterior.getMobiliasTo()) {
						if (!idsMobiliasAnterior.contains(mobiliaAnterior.getIdComparativo())) {
							ambienteComparacao.getMobiliaRemovida().add(mobiliaAnterior.getTexto());
						}
					}
					
					// A paired room with no difference in any of the nine lists is dropped, so
					// unchanged rooms never appear in the dialog.
					if (!ambienteComparacao.getItensAlterados().isEmpty()   || 
							!ambienteComparacao.getItensInseridos().isEmpty() || 
							!ambienteComparacao.getItensRemovidos().isEmpty() || 
							
							!ambienteComparacao.getAcessorioAlterado().isEmpty() || 
							!ambienteComparacao.getAcessorioInserido().isEmpty() || 
							!ambienteComparacao.getAcessorioRemovido().isEmpty() || 
							
							!ambienteComparacao.getMobiliaAlterada().isEmpty() || 
							!ambienteComparacao.getMobiliaInserida().isEmpty() || 
							!ambienteComparacao.getMobiliaRemovida().isEmpty()) 
					{
						comparacao.getAmbientesAlterados().add(ambienteComparacao);
					}
				}
			}
		}
		
		// Second pass over current rooms: any code not recorded while pairing marks a room absent
		// from the previous inspection, and all its items, accessories and furniture are listed as
		// inserted.
		for(AmbienteVistoria ambienteAtual : vistoriaAtual.getAmbientesVistoriasTO()){
			if (!idsAmbientesAtual.contains(ambienteAtual.getIdComparativo())) {
				AmbienteComparacao ambienteComparacao = new AmbienteComparacao();
				ambienteComparacao.setNomeAmbiente(ambienteAtual.getOutroAmbiente());
				
				// The null checks skip absent lists; the isEmpty checks change nothing, since
				// looping over an empty list adds nothing.
				if (ambienteAtual.getItensAmbientesTo() != null && !ambienteAtual.getItensAmbientesTo().isEmpty()) {
					for (ItemAmbiente itemAtual : ambienteAtual.getItensAmbientesTo()) {
						ambienteComparacao.getItensInseridos().add(itemAtual.getTextoCompleto());
					}
				}
				
				if (ambienteAtual.getAcessoriosTo() != null && !ambienteAtual.getAcessoriosTo().isEmpty()) {
					for (Acessorio acessorioAtual : ambienteAtual.getAcessoriosTo()) {
						ambienteComparacao.getAcessorioInserido().add(acessorioAtual.getTexto());
					}
				}
				if (ambienteAtual.getMobiliasTo() != null && !ambienteAtual.getMobiliasTo().isEmpty()) {
					for (Mobilia mobiliaAtual : ambienteAtual.getMobiliasTo()) {
						ambienteComparacao.getMobiliaInserida().add(mobiliaAtual.getTexto());
					}
				}
				
				comparacao.getAmbientesInseridos().add(ambienteComparacao);
			}
		}
		
		// The same pass for previous rooms with no counterpart, with every content listed as
		// removed.
		for(AmbienteVistoria ambienteAnterior : vistoriaAnterior.getAmbientesVistoriasTO()){
			if (!idsAmbientesAnterior.contains(ambienteAnterior.getIdComparativo())) {
				AmbienteComparacao ambienteComparacao = new AmbienteComparacao();
				ambienteComparacao.setNomeAmbiente(ambienteAnterior.getOutroAmbiente());
				
				if (ambienteAnterior.getItensAmbientesTo() != null && !ambienteAnterior.getItensAmbientesTo().isEmpty()) {
					for (ItemAmbiente itemAnterior : ambienteAnterior.getItensAmbientesTo()) {
						ambienteComparacao.getItensRemovidos().add(itemAnterior.getTextoCompleto());
					}
				}
				
				if (ambienteAnterior.getAcessoriosTo() != null && !ambienteAnterior.getAcessoriosTo().isEmpty()) {
					for (Acessorio acessorioAnterior : ambienteAnterior.getAcessoriosTo()) {
						ambienteComparacao.getAcessorioRemovido().add(acessorioAnterior.getTexto());
					}
				}
				if (ambienteAnterior.getMobiliasTo() != null && !ambienteAnterior.getMobiliasTo().isEmpty()) {
					for (Mobilia mobiliaAnterior : ambienteAnterior.getMobiliasTo()) {
						ambienteComparacao.getMobiliaRemovida().add(mobiliaAnterior.getTexto());
					}
				}
				
				comparacao.getAmbientesRemovidos().add(ambienteComparacao);
			}
		}
		
		
		
		return comparacao;
	}
	
	/**
	 * Rebuilds one inspection from the content provider: its rooms in ordem then _id order, each
	 * with its top-level items and their subitems, its accessories and its furniture. Ids are
	 * concatenated into the selection strings rather than passed as selection arguments. If the
	 * room query returns null, the inspection comes back with no rooms, and comparar then reports
	 * every room of the other inspection as inserted or removed.
	 */
	private Vistoria loadVistoria(Long idVistoria) {
		
		Vistoria vistoria = new Vistoria();
		vistoria.setAmbientesVistoriasTO(new ArrayList<AmbienteVistoria>());
		
		Cursor ambientes = getActivity().getContentResolver().query(VistoriaContract.AmbienteVistoriaEntry.CONTENT_URI, null, "id_vistoria = " + idVistoria, null, "ambiente_vistoria.ordem, ambiente_vistoria._id");
	    if (ambientes != null) {
	    	while (ambientes.moveToNext()) {
	    		AmbienteVistoria ambienteVistoria = new AmbienteVistoria();
	    		// The name is descricao, falling back to outro_ambiente when that column is null,
	    		// with complemento appended after a space when present; for example a null
	    		// descricao, outro_ambiente "Quarto" and complemento "2" give "Quarto 2".
	    		String nomeAmbiente = ambientes.getString(ambientes.getColumnIndex("descricao"));
	    		if (nomeAmbiente == null) {
	    			nomeAmbiente = ambientes.getString(ambientes.getColumnIndex("outro_ambiente"));
	    		}
	    		
	    		String complemento = ambientes.getString(ambientes.getColumnIndex("complemento"));
	    		if (complemento != null) {
		    	    nomeAmbiente = nomeAmbiente + " " + complemento;
	    		}
	    		
	    		ambienteVistoria.setOutroAmbiente(nomeAmbiente);
	    		// cod_comparativo is the key that comparar uses to pair rooms between the two
	    		// inspections.
	    		ambienteVistoria.setIdComparativo(ambientes.getString(ambientes.getColumnIndex("cod_comparativo")));
	    		
				// Only top-level items are loaded here; rows flagged as subitems are fetched below
				// under their parent instead.
				String selection = "id_ambiente_vistoria = " + ambientes.getLong(ambientes.getColumnIndex("_id")) + " AND (is_subitem = 0 OR is_subitem is null) ";
				Cursor itens = getActivity().getContentResolver().query(VistoriaContract.ItemAmbienteEntry.buildItemAmbienteCompletoUri(), null, selection , null, "item_ambiente.ordem, item_ambiente._id");
				ambienteVistoria.setItensAmbientesTo(new ArrayList<ItemAmbiente>());
				if (itens != null) {
					while (itens.moveToNext()) {
						// The constructor reads the cursor's current row, so it must run inside
						// the moveToNext loop.
						ItemAmbiente item = new ItemAmbiente(itens);
						
						item.setItensAmbientesFilhos(new ArrayList<ItemAmbiente>());
						
						// Children are linked by id_item_pai, sorted by _id and attached to their
						// parent item rather than to the room.
						String selectionFilhos = "id_item_pai = " + item.getId();
						Cursor subitens = getActivity().getContentResolver().query(VistoriaContract.ItemAmbienteEntry.buildItemAmbienteCompletoUri(), null, selectionFilhos , null, "item_ambiente._id");
						while (subitens.moveToNext()) {
						
							item.getItensAmbientesFilhos().add(new ItemAmbiente(subitens));
							
						}
						subitens.close();
						
						ambienteVistoria.getItensAmbientesTo().add(item);
						
					}
					itens.close();
				}
				
				
				// Accessories and furniture are read by the same room _id, sorted by ordem then
				// _id, taking quantity, description and comparison code from each row.
				String selectionAcessorios = "id_ambiente_vistoria = " + ambientes.getLong(ambientes.getColumnIndex("_id"));
				Cursor acessorios = getActivity().getContentResolver().query(VistoriaContract.AcessorioEntry.CONTENT_URI, null, selectionAcessorios, null, "ordem, _id");
				ambienteVistoria.setAcessoriosTo(new ArrayList<Acessorio>());
				if(acessorios != null){
					while (acessorios.moveToNext()) {
						
						Acessorio acessorio = new Acessorio();
						acessorio.setQuantidade(acessorios.getInt(acessorios.getColumnIndex("quantidade")));
						acessorio.setDescricao(acessorios.getString(acessorios.getColumnIndex("descricao")));
						acessorio.setIdComparativo(acessorios.getString(acessorios.getColumnIndex("cod_comparativo")));
						
						ambienteVistoria.getAcessoriosTo().add(acessorio);
					}
				} 
				acessorios.close();
				
				
				String selectionMobilias = "id_ambiente_vistoria = " + ambientes.getLong(ambientes.getColumnIndex("_id"));
				Cursor mobilias = getActivity().getContentResolver().query(VistoriaContract.MobiliaEntry.CONTENT_URI, null, selectionMobilias, null, "ordem, _id");
				ambienteVistoria.setMobiliasTo(new ArrayList<Mobilia>());
				if(mobilias != null){
					while (mobilias.moveToNext()) {
						Mobilia mobilia = new Mobilia();
						mobilia.setQuantidade(mobilias.getInt(mobilias.getColumnIndex("quantidade")));
						mobilia.setDescricao(mobilias.getString(mobilias.getColumnIndex("descricao")));
						mobilia.setIdComparativo(mobilias.getString(mobilias.getColumnIndex("cod_comparativo")));
						
						ambienteVistoria.getMobiliasTo().add(mobilia);
					}
				} 
				mobilias.close();
				
				vistoria.getAmbientesVistoriasTO().add(ambienteVistoria);
			}
	    	// Closed only after the loop, because each iteration still reads the room's _id from
	    	// this cursor for its nested queries.
	    	ambientes.close();
	    }
	    
		return vistoria;
	}

}
