/*
 * The data contract of VistoriaProvider: URIs, table and column names as VistoriaDbHelper creates them.
 */
package com.midevex.vistoria2.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.List;

/**
 * URIs, table names and columns used by VistoriaProvider. Every path equals its table name. The
 * agendamento and vistoria filters travel as query parameters on the plain CONTENT_URI, so the
 * provider matches them with the collection code.
 */
public class VistoriaContract {

    /**
     * Must equal android:authorities of the provider in the manifest.
     */
    public static final String CONTENT_AUTHORITY = "com.midevex.vistoria2";
    /**
     * Bare authority URI with no path. Each CONTENT_URI below appends exactly one segment to it,
     * so that segment sits at index 0 of getPathSegments() and an appended id sits at index 1.
     */
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * Queries on this URI run the selection as raw SQL (NATIVE_QUERY in the provider).
     */
    public static final Uri CONTENT_URI_NATIVE = BASE_CONTENT_URI.buildUpon().appendPath("nativa").build();

    /**
     * Appended to a CONTENT_URI for the joined ("completo") queries. It is not numeric, so it
     * never matches a "/#" entry.
     */
    public static final String PATH_COMPLETO = "completo";

    /**
     * One path segment per table. Each entry appends its own segment to BASE_CONTENT_URI and
     * passes the same string to tipoDiretorio, so renaming one changes both the URI and the MIME
     * type of that entry.
     */
    public static final String PATH_ITEM = "item";
    public static final String PATH_USUARIO = "usuario";
    public static final String PATH_MATERIAL = "material";
    public static final String PATH_AMBIENTE = "ambiente";
    public static final String PATH_AMBIENTE_MODELO = "ambiente_modelo";
    public static final String PATH_ITEM_AMBIENTE_MODELO = "item_ambiente_modelo";
    public static final String PATH_AGENDAMENTO = "agendamento";
    public static final String PATH_VISTORIA = "vistoria";
    public static final String PATH_AMBIENTE_VISTORIA = "ambiente_vistoria";
    public static final String PATH_ITEM_AMBIENTE = "item_ambiente";
    public static final String PATH_FOTO_ENVIADA = "foto_enviada";
    public static final String PATH_COR = "cor";
    public static final String PATH_PINTURA = "pintura";
    public static final String PATH_STATUS = "status";
    public static final String PATH_ACESSORIO = "acessorio";
    public static final String PATH_MOBILIA = "mobilia";
    public static final String PATH_DANO_AMBIENTE = "dano_ambiente";
    public static final String PATH_TIPO_ASSINATURA = "tipo_assinatura";
    public static final String PATH_ASSINATURA = "assinatura";
    public static final String PATH_DANO = "dano";
    public static final String PATH_IMOVEL = "imovel";
    public static final String PATH_TIPO_VISTORIA = "tipo_vistoria";
    public static final String PATH_EMPRESA_FILIAL = "empresa_filial";
    public static final String PATH_EMAIL = "email";
    public static final String PATH_CONTESTACAO = "contestacao";
    public static final String PATH_ITEM_MODELO = "item_modelo";
    public static final String PATH_FOTO = "foto";
    public static final String PATH_EMPRESA = "empresa";
    public static final String PATH_LOCALIZACAO = "localizacao";
    public static final String PATH_FOTO_GALERIA = "foto_galeria";

    /**
     * Query parameter names of the agendamento and vistoria filters.
     */
    public static final String PARAM_ID_AGENDAMENTO = "id_agendamento";
    /**
     * Same text as the id_vistoria columns declared below, but getIdVistoriaUri reads it from the
     * query string, never from the path.
     */
    public static final String PARAM_ID_VISTORIA = "id_vistoria";

    /**
     * Id in the second path segment (path/#, path/#/completo). Null when the URI has no numeric
     * id there.
     */
    public static Long getIdFromUri(Uri uri) {
        List<String> segmentos = uri.getPathSegments();
        // A bare collection URI such as .../item, or a filter URI such as
        // .../vistoria?id_agendamento=5, has only one segment, so this returns null before any
        // index is read.
        if (segmentos.size() < 2) {
            return null;
        }
        // Long.valueOf throws NumberFormatException for a non-numeric segment. Catching it lets
        // .../ambiente_vistoria/completo yield null instead of failing.
        try {
            // For .../item_ambiente/42/completo the segments are [item_ambiente, 42, completo] and
            // this returns 42. Segments after the second are ignored.
            return Long.valueOf(segmentos.get(1));
        } catch (NumberFormatException e) {
            // Reached when the second segment is not a whole number that fits in a long, including
            // one above Long.MAX_VALUE.
            return null;
        }
    }

    /**
     * Agendamento filter of the URI, or null when the URI has none.
     */
    public static Long getIdAgendamentoUri(Uri uri) {
        // Example: buildUriVistoriaAgendamento(5) gives .../vistoria?id_agendamento=5 and this
        // returns 5. A URI built by buildVistoriaUri(5) carries no query, so it gives null here.
        return getParametro(uri, PARAM_ID_AGENDAMENTO);
    }

    /**
     * Vistoria filter of the URI, or null when the URI has none.
     */
    public static Long getIdVistoriaUri(Uri uri) {
        // Example: ItemAmbienteEntry.buildUriItemAmbienteVistoria(7) gives
        // .../item_ambiente?id_vistoria=7, which returns 7 here and null from getIdAgendamentoUri.
        return getParametro(uri, PARAM_ID_VISTORIA);
    }

    /**
     * getQueryParameter returns the decoded value of the first parameter with that name, or null
     * when there is none. Unlike getIdFromUri, a present value that is not a number is not caught
     * here: Long.valueOf throws NumberFormatException to the caller.
     */
    private static Long getParametro(Uri uri, String nome) {
        String valor = uri.getQueryParameter(nome);
        return valor != null ? Long.valueOf(valor) : null;
    }

    private static Uri comParametro(Uri uri, String nome, long valor) {
        return uri.buildUpon().appendQueryParameter(nome, String.valueOf(valor)).build();
    }

    /**
     * CURSOR_DIR_BASE_TYPE is vnd.android.cursor.dir, so tipoDiretorio(PATH_ITEM) gives
     * vnd.android.cursor.dir/com.midevex.vistoria2/item. Only directory types are built here; no
     * entry declares a single-row type.
     */
    private static String tipoDiretorio(String path) {
        return ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + path;
    }

    /**
     * Each entry below has this shape: CONTENT_URI and CONTENT_TYPE built from its PATH constant,
     * the table name, and a builder that appends a row id. _ID (_id) and _COUNT come from
     * BaseColumns.
     */
    public static final class ItemEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ITEM).build();
        public static final String CONTENT_TYPE = tipoDiretorio(PATH_ITEM);
        public static final String TABLE_NAME = "item";

        /**
         * The same column name is declared for item, material, ambiente, cor, pintura, status and
         * tipo_assinatura. If two of these tables are joined, the bare name is ambiguous in SQL
         * and needs the table name in front.
         */
        public static final String COLUMN_DESCRICAO = "descricao";

        public static Uri buildItemUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    public static final class UsuarioEntry implements BaseColumns {

        /**
         * No column names are declared for usuario; rows are addressed only by _ID through
         * buildUsuarioUri.
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_USUARIO).build();
        public static final String CONTENT_TYPE = tipoDiretorio(PATH_USUARIO);
        public static final String TABLE_NAME = "usuario";

        public static Uri buildUsuarioUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    public static final class MaterialEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_MATERIAL).build();
        public static final String CONTENT_TYPE = tipoDiretorio(PATH_MATERIAL);
        public static final String TABLE_NAME = "material";

        public static final String COLUMN_DESCRICAO = "descricao";

        public static Uri buildMaterialUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    public static final class AmbienteEntry implements BaseColumns {

        /**
         * Separate from ambiente_modelo and ambiente_vistoria: three paths, three tables and three
         * CONTENT_URIs, which getIdFromUri treats alike.
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_AMBIENTE).build();
        public static final String CONTENT_TYPE = tipoDiretorio(PATH_AMBIENTE);
        public static final String TABLE_NAME = "ambiente";

        public static final String COLUMN_DESCRICAO = "descricao";

        public static Uri buildAmbienteUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    public static final class AmbienteModeloEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_AMBIENTE_MODELO).build();
        public static final String CONTENT_TYPE = tipoDiretorio(PATH_AMBIENTE_MODELO);
        public static final String TABLE_NAME = "ambiente_modelo";

        public static Uri buildAmbienteModeloUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    public static final class ItemAmbienteModeloEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ITEM_AMBIENTE_MODELO).build();
        public static final String CONTENT_TYPE = tipoDiretorio(PATH_ITEM_AMBIENTE_MODELO);
        public static final String TABLE_NAME = "item_ambiente_modelo";

        /**
         * No query-parameter builder exists for this column, unlike the id_agendamento and
         * id_vistoria filters.
         */
        public static final String COLUMN_ID_AMBIENTE_MODELO = "id_ambiente_modelo";
        public static final String COLUMN_ORDEM = "ordem";

        public static Uri buildItemAmbienteModeloUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    public static final class AgendamentoEntry implements BaseColumns {

        /**
         * The agendamento table itself has no filter builders. Its rows are addressed by
         * buildAgendamentoUri, while other tables are filtered by an agendamento id through
         * PARAM_ID_AGENDAMENTO.
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_AGENDAMENTO).build();
        public static final String CONTENT_TYPE = tipoDiretorio(PATH_AGENDAMENTO);
        public static final String TABLE_NAME = "agendamento";

        public static Uri buildAgendamentoUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    public static final class VistoriaEntry implements BaseColumns {

        /**
         * Base of both buildVistoriaUri and buildUriVistoriaAgendamento. The first adds a path
         * segment and the second adds a query parameter; getIdFromUri only sees the first.
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_VISTORIA).build();
        public static final String CONTENT_TYPE = tipoDiretorio(PATH_VISTORIA);
        public static final String TABLE_NAME = "vistoria";

        public static final String COLUMN_CONCLUIDO = "concluido";
        /**
         * Same string as PARAM_ID_AGENDAMENTO, so the filter name and this column read alike. They
         * are still separate constants: changing one does not change the other.
         */
        public static final String COLUMN_ID_AGENDAMENTO = "id_agendamento";
        public static final String COLUMN_ID_MOBILE = "id_mobile";

        public static Uri buildVistoriaUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        public static Uri buildUriVistoriaAgendamento(long idAgendamento) {
            return comParametro(CONTENT_URI, PARAM_ID_AGENDAMENTO, idAgendamento);
        }
    }

    public static final class AmbienteVistoriaEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_AMBIENTE_VISTORIA).build();
        public static final String CONTENT_TYPE = tipoDiretorio(PATH_AMBIENTE_VISTORIA);
        public static final String TABLE_NAME = "ambiente_vistoria";

        public static final String COLUMN_ID_AMBIENTE = "id_ambiente";
        public static final String COLUMN_ID_VISTORIA = "id_vistoria";

        public static Uri buildAmbienteVistoriaUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        /**
         * Gives .../ambiente_vistoria/completo with no row id, so getIdFromUri returns null for
         * it. The two filter builders below start from CONTENT_URI, not from this URI.
         */
        public static Uri buildAmbienteVistoriaCompletoUri() {
            return CONTENT_URI.buildUpon().appendPath(PATH_COMPLETO).build();
        }

        public static Uri buildUriAmbienteVistoriaAgendamento(long idAgendamento) {
            return comParametro(CONTENT_URI, PARAM_ID_AGENDAMENTO, idAgendamento);
        }

        /**
         * A URI from this builder carries only id_vistoria: getIdVistoriaUri returns the id and
         * getIdAgendamentoUri returns null.
         */
        public static Uri buildUriAmbienteVistoriaVistoria(long idVistoria) {
            return comParametro(CONTENT_URI, PARAM_ID_VISTORIA, idVistoria);
        }
    }

    public static final class ItemAmbienteEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ITEM_AMBIENTE).build();
        public static final String CONTENT_TYPE = tipoDiretorio(PATH_ITEM_AMBIENTE);
        public static final String TABLE_NAME = "item_ambiente";

        public static final String COLUMN_ID_AMBIENTE_VISTORIA = "id_ambiente_vistoria";
        public static final String COLUMN_ID_ITEM = "id_item";
        public static final String COLUMN_ID_MATERIAL = "id_material";
        public static final String COLUMN_ID_PINTURA = "id_pintura";
        public static final String COLUMN_ID_COR = "id_cor";
        public static final String COLUMN_ID_STATUS = "id_status";

        public static Uri buildItemAmbienteUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        /**
         * Second segment is completo, so getIdFromUri catches the NumberFormatException for
         * .../item_ambiente/completo and returns null.
         */
        public static Uri buildItemAmbienteCompletoUri() {
            return CONTENT_URI.buildUpon().appendPath(PATH_COMPLETO).build();
        }

        /**
         * Example: 9 gives .../item_ambiente?id_agendamento=9. The path stays item_ambiente, and
         * getIdAgendamentoUri reads 9 back.
         */
        public static Uri buildUriItemAmbienteAgendamento(long idAgendamento) {
            return comParametro(CONTENT_URI, PARAM_ID_AGENDAMENTO, idAgendamento);
        }

        public static Uri buildUriItemAmbienteVistoria(long idVistoria) {
            return comParametro(CONTENT_URI, PARAM_ID_VISTORIA, idVistoria);
        }
    }

    public static final class FotoEnviadaEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FOTO_ENVIADA).build();
        public static final String CONTENT_TYPE = tipoDiretorio(PATH_FOTO_ENVIADA);
        /**
         * No column names are declared here; only _ID comes from BaseColumns.
         */
        public static final String TABLE_NAME = "foto_enviada";

        public static Uri buildFotoEnviadaUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    public static final class CorEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_COR).build();
        public static final String CONTENT_TYPE = tipoDiretorio(PATH_COR);
        public static final String TABLE_NAME = "cor";

        public static final String COLUMN_DESCRICAO = "descricao";

        public static Uri buildCorUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    public static final class PinturaEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_PINTURA).build();
        public static final String CONTENT_TYPE = tipoDiretorio(PATH_PINTURA);
        public static final String TABLE_NAME = "pintura";

        public static final String COLUMN_DESCRICAO = "descricao";

        public static Uri buildPinturaUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    public static final class StatusEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_STATUS).build();
        public static final String CONTENT_TYPE = tipoDiretorio(PATH_STATUS);
        public static final String TABLE_NAME = "status";

        public static final String COLUMN_DESCRICAO = "descricao";

        public static Uri buildStatusUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    /**
     * Acessorio, mobilia and dano_ambiente share one shape: an id_ambiente_vistoria column and
     * builders for both the agendamento and the vistoria filter, all using the same parameter
     * names.
     */
    public static final class AcessorioEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ACESSORIO).build();
        public static final String CONTENT_TYPE = tipoDiretorio(PATH_ACESSORIO);
        public static final String TABLE_NAME = "acessorio";

        /**
         * Same text in AcessorioEntry, MobiliaEntry, DanoAmbienteEntry and ItemAmbienteEntry. Each
         * is its own constant, so renaming one leaves the others unchanged.
         */
        public static final String COLUMN_ID_AMBIENTE_VISTORIA = "id_ambiente_vistoria";

        public static Uri buildAcessorioUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        public static Uri buildUriAcessorioAgendamento(long idAgendamento) {
            return comParametro(CONTENT_URI, PARAM_ID_AGENDAMENTO, idAgendamento);
        }

        public static Uri buildUriAcessorioVistoria(long idVistoria) {
            return comParametro(CONTENT_URI, PARAM_ID_VISTORIA, idVistoria);
        }
    }

    public static final class MobiliaEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_MOBILIA).build();
        public static final String CONTENT_TYPE = tipoDiretorio(PATH_MOBILIA);
        public static final String TABLE_NAME = "mobilia";

        public static final String COLUMN_ID_AMBIENTE_VISTORIA = "id_ambiente_vistoria";

        public static Uri buildMobiliaUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        public static Uri buildUriMobiliaAgendamento(long idAgendamento) {
            return comParametro(CONTENT_URI, PARAM_ID_AGENDAMENTO, idAgendamento);
        }

        public static Uri buildUriMobiliaVistoria(long idVistoria) {
            return comParametro(CONTENT_URI, PARAM_ID_VISTORIA, idVistoria);
        }
    }

    /**
     * Distinct from DanoEntry: the path is dano_ambiente rather than dano, and the table is
     * separate.
     */
    public static final class DanoAmbienteEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_DANO_AMBIENTE).build();
        public static final String CONTENT_TYPE = tipoDiretorio(PATH_DANO_AMBIENTE);
        public static final String TABLE_NAME = "dano_ambiente";

        public static final String COLUMN_ID_AMBIENTE_VISTORIA = "id_ambiente_vistoria";

        public static Uri buildDanoAmbienteUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        public static Uri buildUriDanoAmbienteAgendamento(long idAgendamento) {
            return comParametro(CONTENT_URI, PARAM_ID_AGENDAMENTO, idAgendamento);
        }

        public static Uri buildUriDanoAmbienteVistoria(long idVistoria) {
            // Like the acessorio and mobilia builders: 7 gives .../dano_ambiente?id_vistoria=7.
            return comParametro(CONTENT_URI, PARAM_ID_VISTORIA, idVistoria);
        }
    }

    public static final class TipoAssinaturaEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_TIPO_ASSINATURA).build();
        public static final String CONTENT_TYPE = tipoDiretorio(PATH_TIPO_ASSINATURA);
        public static final String TABLE_NAME = "tipo_assinatura";

        public static final String COLUMN_DESCRICAO = "descricao";

        public static Uri buildTipoAssinaturaUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    public static final class AssinaturaEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ASSINATURA).build();
        public static final String CONTENT_TYPE = tipoDiretorio(PATH_ASSINATURA);
        public static final String TABLE_NAME = "assinatura";

        public static final String COLUMN_ID_TIPO_ASSINATURA = "id_tipo_assinatura";
        public static final String COLUMN_ID_VISTORIA = "id_vistoria";

        public static Uri buildAssinaturaUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        /**
         * Only the agendamento filter has a builder here, although the table names an id_vistoria
         * column. getIdVistoriaUri finds no parameter in these URIs and returns null.
         */
        public static Uri buildUriAssinaturaAgendamento(long idAgendamento) {
            return comParametro(CONTENT_URI, PARAM_ID_AGENDAMENTO, idAgendamento);
        }
    }

    public static final class DanoEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_DANO).build();
        public static final String CONTENT_TYPE = tipoDiretorio(PATH_DANO);
        public static final String TABLE_NAME = "dano";

        /**
         * buildDanoUri(3) gives .../dano/3. Its first segment differs from dano_ambiente, so the
         * two tables never share a URI.
         */
        public static Uri buildDanoUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    public static final class ImovelEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_IMOVEL).build();
        public static final String CONTENT_TYPE = tipoDiretorio(PATH_IMOVEL);
        public static final String TABLE_NAME = "imovel";

        public static Uri buildImovelUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    public static final class TipoVistoriaEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_TIPO_VISTORIA).build();
        public static final String CONTENT_TYPE = tipoDiretorio(PATH_TIPO_VISTORIA);
        public static final String TABLE_NAME = "tipo_vistoria";

        public static Uri buildTipoVistoriaUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    /**
     * Like DanoEntry, ImovelEntry, EmailEntry and the other entries without columns, this offers
     * only the path, the type, the table name and a row builder.
     */
    public static final class EmpresaFilialEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_EMPRESA_FILIAL).build();
        public static final String CONTENT_TYPE = tipoDiretorio(PATH_EMPRESA_FILIAL);
        public static final String TABLE_NAME = "empresa_filial";

        public static Uri buildEmpresaFilialUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    public static final class EmailEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_EMAIL).build();
        public static final String CONTENT_TYPE = tipoDiretorio(PATH_EMAIL);
        public static final String TABLE_NAME = "email";

        public static Uri buildEmailUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    public static final class ContestacaoEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CONTESTACAO).build();
        public static final String CONTENT_TYPE = tipoDiretorio(PATH_CONTESTACAO);
        public static final String TABLE_NAME = "contestacao";

        public static Uri buildContestacaoUri(long id) {
            // buildContestacaoUri(0) gives .../contestacao/0. An id of 0 or a negative id is
            // appended as it is, and getIdFromUri returns it as it is.
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    public static final class ItemModeloEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ITEM_MODELO).build();
        public static final String CONTENT_TYPE = tipoDiretorio(PATH_ITEM_MODELO);
        public static final String TABLE_NAME = "item_modelo";

        /**
         * The only column of item_modelo named here.
         */
        public static final String COLUMN_ID_ESTADO = "id_estado";

        public static Uri buildItemModeloUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        /**
         * Gives .../item_modelo/completo. Like the other completo builders, it takes no id and no
         * filter.
         */
        public static Uri buildItemModeloCompletoUri() {
            return CONTENT_URI.buildUpon().appendPath(PATH_COMPLETO).build();
        }
    }

    public static final class FotoEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FOTO).build();
        public static final String CONTENT_TYPE = tipoDiretorio(PATH_FOTO);
        public static final String TABLE_NAME = "foto";

        /**
         * Three photo tables have their own paths: foto, foto_enviada and foto_galeria. Each
         * builder appends the id to its own CONTENT_URI only.
         */
        public static Uri buildFotoUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    public static final class EmpresaEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_EMPRESA).build();
        /**
         * Distinct from EmpresaFilialEntry: a separate path, empresa, and a separate table.
         */
        public static final String CONTENT_TYPE = tipoDiretorio(PATH_EMPRESA);
        public static final String TABLE_NAME = "empresa";

        public static Uri buildEmpresaUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    public static final class LocalizacaoEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_LOCALIZACAO).build();
        /**
         * Gives vnd.android.cursor.dir/com.midevex.vistoria2/localizacao.
         */
        public static final String CONTENT_TYPE = tipoDiretorio(PATH_LOCALIZACAO);
        public static final String TABLE_NAME = "localizacao";

        public static Uri buildLocalizacaoUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    public static final class FotoGaleriaEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FOTO_GALERIA).build();
        public static final String CONTENT_TYPE = tipoDiretorio(PATH_FOTO_GALERIA);
        public static final String TABLE_NAME = "foto_galeria";

        public static Uri buildFotoGaleriaUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }
}
