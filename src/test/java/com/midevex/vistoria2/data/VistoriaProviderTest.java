/*
 * Checks the content provider through a ContentResolver. Items go through insert, update, query
 * and delete; the schedule query brings in each inspection's concluido flag and keeps schedules
 * that have none; the native URI runs a raw SELECT with bound arguments; and delete URIs scoped by
 * schedule or by inspection must remove only the rows under that schedule or inspection.
 */
package com.midevex.vistoria2.data;

import static com.midevex.vistoria2.TestApp.inserir;
import static com.midevex.vistoria2.TestApp.contar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;


import com.midevex.vistoria2.data.VistoriaContract.AgendamentoEntry;
import com.midevex.vistoria2.data.VistoriaContract.AmbienteVistoriaEntry;
import com.midevex.vistoria2.data.VistoriaContract.AssinaturaEntry;
import com.midevex.vistoria2.data.VistoriaContract.ItemAmbienteEntry;
import com.midevex.vistoria2.data.VistoriaContract.ItemEntry;
import com.midevex.vistoria2.data.VistoriaContract.VistoriaEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The content provider, as the app's screens and services reach it through a ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class VistoriaProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void insereConsultaAtualizaEApaga() {
        // An explicit _id of 7 must come back as the id of the insert.
        long id = inserir(ItemEntry.CONTENT_URI, "_id", 7, "descricao", "Janela", "id_empresa", 1, "ativo", 1);
        assertEquals(7, id);
        ContentValues novo = new ContentValues();
        novo.put("descricao", "Porta");
        assertEquals(1, resolver.update(ItemEntry.CONTENT_URI, novo, "_id = 7", null));
        // ativo = 1 still matches, so the update changed descricao and left ativo alone.
        try (Cursor c = resolver.query(ItemEntry.CONTENT_URI, null, "ativo = 1", null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Porta", c.getString(c.getColumnIndex("descricao")));
        }
        assertEquals(1, resolver.delete(ItemEntry.CONTENT_URI, "_id = 7", null));
        // A null selection counts the whole table, empty after the delete.
        assertEquals(0, contar(ItemEntry.CONTENT_URI, null));
    }

    @Test
    public void agendamentoTrazConcluidoDaVistoriaENativaRodaSql() {
        inserir(AgendamentoEntry.CONTENT_URI, "_id", 100001, "id_vistoriador", 10, "status", "EM_ANDAMENTO");
        inserir(AgendamentoEntry.CONTENT_URI, "_id", 100002, "id_vistoriador", 10, "status", "EM_ANDAMENTO");
        inserir(VistoriaEntry.CONTENT_URI, "id_agendamento", 100001, "concluido", 1, "comparacao", 0);
        // Only 100001 has an inspection, so ordered by agendamento._id the first row carries
        // concluido 1 and the second a null concluido; the sort names the table because the
        // inspection table also has _id.
        try (Cursor c = resolver.query(AgendamentoEntry.CONTENT_URI, null, null, null, "agendamento._id")) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals(1, c.getInt(c.getColumnIndex(VistoriaEntry.COLUMN_CONCLUIDO)));
            c.moveToNext();
            assertTrue(c.isNull(c.getColumnIndex(VistoriaEntry.COLUMN_CONCLUIDO)));
        }
        // The native URI takes a full statement as selection, with each ? bound from
        // selectionArgs; MAX over both schedules gives 100002.
        try (Cursor c = resolver.query(VistoriaContract.CONTENT_URI_NATIVE, null,
                "SELECT MAX(_id) FROM agendamento WHERE id_vistoriador = ?", new String[]{"10"}, null)) {
            c.moveToFirst();
            assertEquals(100002, c.getLong(0));
        }
    }

    @Test
    public void apagaPorAgendamentoEPorVistoriaSoOQueLhesPertence() {
        // Two inspections under different schedules, each with one room and one item.
        long v1 = inserir(VistoriaEntry.CONTENT_URI, "id_agendamento", 100001, "comparacao", 0);
        long v2 = inserir(VistoriaEntry.CONTENT_URI, "id_agendamento", 100002, "comparacao", 0);
        long a1 = inserir(AmbienteVistoriaEntry.CONTENT_URI, "id_vistoria", v1, "id_ambiente", 1);
        long a2 = inserir(AmbienteVistoriaEntry.CONTENT_URI, "id_vistoria", v2, "id_ambiente", 1);
        inserir(ItemAmbienteEntry.CONTENT_URI, "id_ambiente_vistoria", a1, "qtd", 1);
        inserir(ItemAmbienteEntry.CONTENT_URI, "id_ambiente_vistoria", a2, "qtd", 1);

        // Deleting items by schedule 100001 must remove only the item in v1's room a1.
        resolver.delete(ItemAmbienteEntry.buildUriItemAmbienteAgendamento(100001), null, null);
        assertEquals(1, contar(ItemAmbienteEntry.CONTENT_URI, null));
        assertEquals(1, contar(ItemAmbienteEntry.CONTENT_URI, "id_ambiente_vistoria = " + a2));

        // rooms of one vistoria only (replicating an inspection relies on it)
        resolver.delete(AmbienteVistoriaEntry.buildUriAmbienteVistoriaVistoria(v2), null, null);
        assertEquals(1, contar(AmbienteVistoriaEntry.CONTENT_URI, null));
        // signatures of one vistoria only
        inserir(AssinaturaEntry.CONTENT_URI, "id_vistoria", v1, "descricao", "Locador");
        inserir(AssinaturaEntry.CONTENT_URI, "id_vistoria", v2, "descricao", "Locador");
        // Signatures of one inspection are chosen by the PARAM_ID_VISTORIA query parameter, not by
        // a path segment.
        resolver.delete(AssinaturaEntry.CONTENT_URI.buildUpon()
                .appendQueryParameter(VistoriaContract.PARAM_ID_VISTORIA, String.valueOf(v2)).build(), null, null);
        assertEquals(1, contar(AssinaturaEntry.CONTENT_URI, null));
        assertEquals(1, contar(AssinaturaEntry.CONTENT_URI, "id_vistoria = " + v1));
        // Deleting the inspections of schedule 100001 removes v1 and leaves v2.
        resolver.delete(VistoriaEntry.buildUriVistoriaAgendamento(100001), null, null);
        assertEquals(1, contar(VistoriaEntry.CONTENT_URI, "_id = " + v2));
        assertEquals(1, contar(VistoriaEntry.CONTENT_URI, null));
    }
}
