/*
 * Exposes one SQLite database to the app as a ContentProvider: each call maps its URI to an
 * integer code through a static UriMatcher, then switches on that code to choose a table, a join
 * or a filter. Collection URIs pass the caller's selection through, while numeric URIs build their
 * own id filter. A few codes replace the projection and selection so they can join related tables
 * or limit rows to an agendamento or vistoria id read from the URI. The write methods notify the
 * request URI so that cursors registered by query reload, and vistoria writes also notify the
 * agendamento URI because agendamento listings read a vistoria column. Every database access goes
 * through the helper that onCreate creates.
 */
package com.midevex.vistoria2.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.midevex.vistoria2.data.VistoriaContract.AcessorioEntry;
import com.midevex.vistoria2.data.VistoriaContract.AgendamentoEntry;
import com.midevex.vistoria2.data.VistoriaContract.AmbienteEntry;
import com.midevex.vistoria2.data.VistoriaContract.AmbienteModeloEntry;
import com.midevex.vistoria2.data.VistoriaContract.AmbienteVistoriaEntry;
import com.midevex.vistoria2.data.VistoriaContract.AssinaturaEntry;
import com.midevex.vistoria2.data.VistoriaContract.ContestacaoEntry;
import com.midevex.vistoria2.data.VistoriaContract.CorEntry;
import com.midevex.vistoria2.data.VistoriaContract.DanoAmbienteEntry;
import com.midevex.vistoria2.data.VistoriaContract.DanoEntry;
import com.midevex.vistoria2.data.VistoriaContract.EmailEntry;
import com.midevex.vistoria2.data.VistoriaContract.EmpresaEntry;
import com.midevex.vistoria2.data.VistoriaContract.EmpresaFilialEntry;
import com.midevex.vistoria2.data.VistoriaContract.FotoEntry;
import com.midevex.vistoria2.data.VistoriaContract.FotoEnviadaEntry;
import com.midevex.vistoria2.data.VistoriaContract.FotoGaleriaEntry;
import com.midevex.vistoria2.data.VistoriaContract.ImovelEntry;
import com.midevex.vistoria2.data.VistoriaContract.ItemAmbienteEntry;
import com.midevex.vistoria2.data.VistoriaContract.ItemAmbienteModeloEntry;
import com.midevex.vistoria2.data.VistoriaContract.ItemEntry;
import com.midevex.vistoria2.data.VistoriaContract.ItemModeloEntry;
import com.midevex.vistoria2.data.VistoriaContract.LocalizacaoEntry;
import com.midevex.vistoria2.data.VistoriaContract.MaterialEntry;
import com.midevex.vistoria2.data.VistoriaContract.MobiliaEntry;
import com.midevex.vistoria2.data.VistoriaContract.PinturaEntry;
import com.midevex.vistoria2.data.VistoriaContract.StatusEntry;
import com.midevex.vistoria2.data.VistoriaContract.TipoAssinaturaEntry;
import com.midevex.vistoria2.data.VistoriaContract.TipoVistoriaEntry;
import com.midevex.vistoria2.data.VistoriaContract.UsuarioEntry;
import com.midevex.vistoria2.data.VistoriaContract.VistoriaEntry;

import static com.midevex.vistoria2.data.VistoriaContract.*;

/**
 * Provedor de conteúdo que faz a comunicação da Activity com o banco de dados
 */
public class VistoriaProvider extends ContentProvider{

    // Códigos relacionados as Uri's do projeto
    static final int NATIVE_QUERY = 0;
    /**
     * Codes are grouped by table in blocks of hundreds: the round value is the collection URI and
     * the values just above it are per-id or joined variants. Every code in this list is
     * registered in buildUriMatcher. NATIVE_QUERY uses 0, which is distinct from
     * UriMatcher.NO_MATCH (-1), so an unknown URI never reaches the raw-SQL branch.
     */
    static final int ITEM = 100;
    static final int ITEM_POR_ID = 101;
    static final int USUARIO = 200;
    static final int USUARIO_POR_ID = 201;
    static final int MATERIAL = 300;
    static final int MATERIAL_POR_ID = 301;
    static final int AMBIENTE = 400;
    static final int AMBIENTE_POR_ID = 401;
    static final int AMBIENTE_MODELO = 500;
    static final int AMBIENTE_MODELO_POR_ID = 501;
    static final int ITEM_AMBIENTE_MODELO = 600;
    /**
     * The number in this URI is not the row id. query compares it with the ambiente modelo column
     * of the item rows, so it returns every item row of one template room.
     */
    static final int ITEM_AMBIENTE_MODELO_POR_ID_AMBIENTE_MODELO = 601;
    static final int AGENDAMENTO = 700;
    static final int AGENDAMENTO_POR_ID = 701;
    static final int VISTORIA = 800;
    static final int VISTORIA_POR_ID = 801;
    static final int AMBIENTE_VISTORIA = 900;
    static final int AMBIENTE_VISTORIA_POR_ID = 901;
    /**
     * Matches the ambiente vistoria path followed by the literal PATH_COMPLETO segment. query
     * answers it with a join that reaches the vistoria and agendamento tables.
     */
    static final int AMBIENTE_VISTORIA_COMPLETO = 902;
    static final int ITEM_AMBIENTE = 1000;
    /**
     * Matches the item ambiente path followed by PATH_COMPLETO. query answers it with a join that
     * adds the description of each referenced item, material, pintura, cor and status.
     */
    static final int ITEM_AMBIENTE_COMPLETO = 1001;
    static final int ITEM_AMBIENTE_POR_ID = 1002;
    /**
     * Registered in the matcher but handled by no switch, so every method that receives this code
     * falls into its default branch.
     */
    static final int ITEM_AMBIENTE_POR_ID_COMPLETO = 1003;
    static final int FOTO_ENVIADA = 1100;
    static final int COR = 1300;
    static final int COR_POR_ID = 1301;
    static final int PINTURA = 1400;
    static final int PINTURA_POR_ID = 1401;
    static final int STATUS = 1500;
    static final int STATUS_POR_ID = 1501;
    static final int ACESSORIO = 1600;
    static final int ACESSORIO_POR_ID = 1601;
    static final int MOBILIA = 1700;
    static final int MOBILIA_POR_ID = 1701;
    static final int DANO_AMBIENTE = 1800;
    static final int DANO_AMBIENTE_POR_ID = 1801;
    static final int TIPO_ASSINATURA = 1900;
    static final int TIPO_ASSINATURA_POR_ID = 1901;
    static final int ASSINATURA = 2000;
    static final int ASSINATURA_POR_ID = 2001;
    static final int DANO = 2100;
    static final int DANO_POR_ID = 2101;
    static final int IMOVEL = 2200;
    static final int IMOVEL_POR_ID = 2201;
    static final int TIPO_VISTORIA = 2300;
    static final int TIPO_VISTORIA_POR_ID = 2301;
    static final int EMPRESA_FILIAL = 2400;
    static final int EMPRESA_FILIAL_POR_ID = 2401;
    static final int EMAIL = 2500;
    static final int EMAIL_POR_ID = 2501;
    static final int CONTESTACAO = 2600;
    static final int CONTESTACAO_POR_ID = 2601;
    static final int ITEM_MODELO = 2700;
    /**
     * Matches the item modelo path followed by PATH_COMPLETO. query answers it with a join that
     * adds the status description through the estado column.
     */
    static final int ITEM_MODELO_COMPLETO = 2702;
    static final int ITEM_MODELO_POR_ID = 2703;
    static final int FOTO = 2800;
    static final int FOTO_POR_ID = 2801;
    static final int EMPRESA = 2900;
    static final int EMPRESA_POR_ID = 2901;
    static final int LOCALIZACAO = 3000;
    static final int LOCALIZACAO_POR_ID = 3001;
    static final int FOTO_GALERIA = 3100;
    static final int FOTO_GALERIA_POR_ID = 3101;

    /**
     * Built once when the class is loaded and shared by every call. UriMatcher.match only reads
     * the matcher, so concurrent calls do not change it.
     */
    private static final UriMatcher sUriMatcher = buildUriMatcher();
    /**
     * Assigned in onCreate and used by every read and write. Every other method assumes onCreate
     * has already run.
     */
    private VistoriaDbHelper mOpenHelper;

    /*
        Devolve o tipo MIME a partir de um URI
     */
    @Override
    public String getType(Uri uri) {
        // Only the collection codes map to a MIME type. Every other result, including the per-id
        // and joined codes and NO_MATCH, reaches the default branch and throws.
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case ITEM:
                return VistoriaContract.ItemEntry.CONTENT_TYPE;
            case USUARIO:
                return VistoriaContract.UsuarioEntry.CONTENT_TYPE;
            case MATERIAL:
                return VistoriaContract.MaterialEntry.CONTENT_TYPE;
            case AMBIENTE:
                return VistoriaContract.AmbienteEntry.CONTENT_TYPE;
            case AMBIENTE_MODELO:
                return VistoriaContract.AmbienteModeloEntry.CONTENT_TYPE;
            case ITEM_AMBIENTE_MODELO:
                return VistoriaContract.ItemAmbienteModeloEntry.CONTENT_TYPE;
            case AGENDAMENTO:
                return VistoriaContract.AgendamentoEntry.CONTENT_TYPE;
            case VISTORIA:
                return VistoriaContract.VistoriaEntry.CONTENT_TYPE;
            case AMBIENTE_VISTORIA:
                return VistoriaContract.AmbienteVistoriaEntry.CONTENT_TYPE;
            case ITEM_AMBIENTE:
                return VistoriaContract.ItemAmbienteEntry.CONTENT_TYPE;
            case FOTO_ENVIADA:
                return VistoriaContract.FotoEnviadaEntry.CONTENT_TYPE;
            case COR:
                return VistoriaContract.CorEntry.CONTENT_TYPE;
            case PINTURA:
                return VistoriaContract.PinturaEntry.CONTENT_TYPE;
            case STATUS:
                return VistoriaContract.StatusEntry.CONTENT_TYPE;
            case ACESSORIO:
                return VistoriaContract.AcessorioEntry.CONTENT_TYPE;
            case MOBILIA:
                return VistoriaContract.MobiliaEntry.CONTENT_TYPE;
            case DANO_AMBIENTE:
                return VistoriaContract.DanoAmbienteEntry.CONTENT_TYPE;
            case TIPO_ASSINATURA:
                return VistoriaContract.TipoAssinaturaEntry.CONTENT_TYPE;
            case ASSINATURA:
                return VistoriaContract.AssinaturaEntry.CONTENT_TYPE;
            case DANO:
                return VistoriaContract.DanoEntry.CONTENT_TYPE;
            case IMOVEL:
                return VistoriaContract.ImovelEntry.CONTENT_TYPE;
            case TIPO_VISTORIA:
                return VistoriaContract.TipoVistoriaEntry.CONTENT_TYPE;
            case EMPRESA_FILIAL:
                return VistoriaContract.EmpresaFilialEntry.CONTENT_TYPE;
            case EMAIL:
                return VistoriaContract.EmailEntry.CONTENT_TYPE;
            case CONTESTACAO:
                return VistoriaContract.ContestacaoEntry.CONTENT_TYPE;
            case ITEM_MODELO:
                return VistoriaContract.ItemModeloEntry.CONTENT_TYPE;
            case FOTO:
                return VistoriaContract.FotoEntry.CONTENT_TYPE;
            case EMPRESA:
                return VistoriaContract.EmpresaEntry.CONTENT_TYPE;
            case LOCALIZACAO:
                return VistoriaContract.LocalizacaoEntry.CONTENT_TYPE;
            case FOTO_GALERIA:
                return VistoriaContract.FotoGaleriaEntry.CONTENT_TYPE;
            // A per-id URI such as the item path followed by /7 ends up here as well, because no
            // _POR_ID code has a case in this switch.
            default:
                throw new UnsupportedOperationException("uri desconhecida: " + uri);
        }
    }

    @Override
    public boolean onCreate() {
        // The platform calls onCreate before it dispatches any query or write, so later methods
        // can use mOpenHelper without a null check. Returning true reports that the provider
        // loaded.
        mOpenHelper = new VistoriaDbHelper(getContext());
        return true;
    }

    /*
        Efetua consultas ao banco de dados
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
        String sortOrder) {
        // Each case assigns retCursor and then breaks. Unknown codes throw instead, so the
        // notification call after the switch always has a cursor.
        Cursor retCursor;
        switch (sUriMatcher.match(uri)) {
            // For the nativa path, the selection argument is the whole SQL statement and
            // selectionArgs binds its ? placeholders. projection and sortOrder are ignored, and
            // the notification URI is the nativa URI itself.
            case NATIVE_QUERY: {
                retCursor = mOpenHelper.getReadableDatabase()
                        .rawQuery(selection, selectionArgs);
                break;
            }
            case ITEM: {
                retCursor = mOpenHelper.getReadableDatabase().query(
                        ItemEntry.TABLE_NAME,
                        projection, selection, selectionArgs, null, null, sortOrder);
                break;
            }
            // Per-id pattern used by most tables: the caller's selection is dropped and replaced
            // by the _ID column compared with the number that getIdFromUri takes from the URI. For
            // a URI ending in /7 the filter becomes _ID=7. selectionArgs is still passed through,
            // so it must match the placeholders of the built filter, which has none.
            case ITEM_POR_ID: {
                String select = ItemEntry._ID + "=" + VistoriaContract.getIdFromUri(uri);
                retCursor = mOpenHelper.getReadableDatabase().query(
                        ItemEntry.TABLE_NAME,
                        projection, select, selectionArgs, null, null, sortOrder);
                break;
            }
            case USUARIO: {
                retCursor = mOpenHelper.getReadableDatabase().query(
                        UsuarioEntry.TABLE_NAME,
                        projection, selection, selectionArgs, null, null, sortOrder);
                break;
            }
            case USUARIO_POR_ID: {
                String select = UsuarioEntry._ID + "=" + VistoriaContract.getIdFromUri(uri);
                retCursor = mOpenHelper.getReadableDatabase().query(
                        UsuarioEntry.TABLE_NAME,
                        projection, select, selectionArgs, null, null, sortOrder);
                break;
            }
            case MATERIAL: {
                retCursor = mOpenHelper.getReadableDatabase().query(
                        MaterialEntry.TABLE_NAME,
                        projection, selection, selectionArgs, null, null, sortOrder);
                break;
            }
            case MATERIAL_POR_ID: {
                String select = MaterialEntry._ID + "=" + VistoriaContract.getIdFromUri(uri);
                retCursor = mOpenHelper.getReadableDatabase().query(
                        MaterialEntry.TABLE_NAME,
                        projection, select, selectionArgs, null, null, sortOrder);
                break;
            }
            case AMBIENTE: {
                retCursor = mOpenHelper.getReadableDatabase().query(
                        AmbienteEntry.TABLE_NAME,
                        projection, selection, selectionArgs, null, null, sortOrder);
                break;
            }
            case AMBIENTE_POR_ID: {
                String select = AmbienteEntry._ID + "=" + VistoriaContract.getIdFromUri(uri);
                retCursor = mOpenHelper.getReadableDatabase().query(
                        AmbienteEntry.TABLE_NAME,
                        projection, select, selectionArgs, null, null, sortOrder);
                break;
            }
            case AMBIENTE_MODELO: {
                retCursor = mOpenHelper.getReadableDatabase().query(
                        AmbienteModeloEntry.TABLE_NAME,
                        projection, selection, selectionArgs, null, null, sortOrder
                );
                break;
            }
            case AMBIENTE_MODELO_POR_ID: {
                String select = AmbienteModeloEntry._ID + "=" + VistoriaContract.getIdFromUri(uri);
                retCursor = mOpenHelper.getReadableDatabase().query(
                        AmbienteModeloEntry.TABLE_NAME,
                        projection, select, selectionArgs, null, null, sortOrder
                );
                break;
            }
            case ITEM_AMBIENTE_MODELO: {
                retCursor = mOpenHelper.getReadableDatabase().query(
                        ItemAmbienteModeloEntry.TABLE_NAME,
                        projection, selection, selectionArgs, null, null, sortOrder
                );
                break;
            }
            case ITEM_AMBIENTE_MODELO_POR_ID_AMBIENTE_MODELO: {
                // The URI number is compared with COLUMN_ID_AMBIENTE_MODELO. For a URI ending in
                // /4, this returns every template item that belongs to ambiente modelo 4.
                String select = ItemAmbienteModeloEntry.COLUMN_ID_AMBIENTE_MODELO + "=" + VistoriaContract.getIdFromUri(uri);
                // sortOrder is replaced by COLUMN_ORDEM, so the items always come back in their
                // stored order, whatever order the caller asked for.
                retCursor = mOpenHelper.getReadableDatabase().query(
                        ItemAmbienteModeloEntry.TABLE_NAME,
                        projection, select, selectionArgs, null, null, ItemAmbienteModeloEntry.COLUMN_ORDEM
                );
                break;
            }
            case AGENDAMENTO: {
                // The caller's projection is discarded. The result is every agendamento column
                // plus the vistoria concluido flag, which lets a list show whether each
                // agendamento already has a finished vistoria.
                projection = new String[] {AgendamentoEntry.TABLE_NAME + ".*", VistoriaEntry.COLUMN_CONCLUIDO};
                // LEFT JOIN keeps agendamentos that have no vistoria row yet, and their concluido
                // column comes back null. If one agendamento had two vistoria rows, it would
                // appear twice. This join is the reason vistoria writes also notify
                // AgendamentoEntry.CONTENT_URI.
                String joinTables = AgendamentoEntry.TABLE_NAME + " LEFT JOIN " + VistoriaEntry.TABLE_NAME + " ON " +
                                    AgendamentoEntry.TABLE_NAME + "." + AgendamentoEntry._ID + " = " +
                                    VistoriaEntry.COLUMN_ID_AGENDAMENTO;

                retCursor = mOpenHelper.getReadableDatabase().query(
                        joinTables,
                        projection, selection, selectionArgs, null, null, sortOrder
                );
                break;
            }
            case AGENDAMENTO_POR_ID: {
                // The id from the URI is used only when the caller gives no selection. With a
                // caller selection, that selection alone decides the rows and the number in the
                // URI has no effect.
                if (selection == null) {
                    selection = AgendamentoEntry.TABLE_NAME + "." + AgendamentoEntry._ID + " = " + VistoriaContract.getIdFromUri(uri);
                }

                // Plain table query with no join, so unlike the collection URI this result has no
                // concluido column.
                retCursor = mOpenHelper.getReadableDatabase().query(
                        AgendamentoEntry.TABLE_NAME,
                        projection, selection, selectionArgs, null, null, sortOrder
                );
                break;
            }
            case VISTORIA: {
                retCursor = mOpenHelper.getReadableDatabase().query(
                        VistoriaEntry.TABLE_NAME,
                        projection, selection, selectionArgs, null, null, sortOrder);
                break;
            }
            case VISTORIA_POR_ID: {
                // Same rule as the agendamento by-id case: a caller selection takes priority over
                // the id in the URI. The column is qualified with the table name, but this query
                // reads only the vistoria table.
                if (selection == null) {
                    selection = VistoriaEntry.TABLE_NAME + "." + VistoriaEntry._ID + " = " + VistoriaContract.getIdFromUri(uri);
                }

                retCursor = mOpenHelper.getReadableDatabase().query(
                        VistoriaEntry.TABLE_NAME,
                        projection, selection, selectionArgs, null, null, sortOrder
                );
                break;
            }
            case AMBIENTE_VISTORIA: {
                // getIdAgendamentoUri is expected to return null when the URI carries no
                // agendamento id. That null decides which of the two joins below is built.
                Long idAgendamento = VistoriaContract.getIdAgendamentoUri(uri);
                String joinTables;
                // Agendamento mode. The caller's projection and selection are replaced, so only
                // the agendamento id limits the rows. Each returned row also carries the mobile id
                // of its vistoria under the alias ID_VISTORIA_MOBILE.
                if (idAgendamento != null) {
                    projection = new String[]{
                            AmbienteVistoriaEntry.TABLE_NAME + ".*",
                            VistoriaEntry.TABLE_NAME + "." + VistoriaEntry.COLUMN_ID_MOBILE + " ID_VISTORIA_MOBILE"};
                    // For agendamento 12 this keeps only ambiente rows whose vistoria has 12 in
                    // its agendamento column. The id is concatenated into the SQL as a number.
                    selection = VistoriaEntry.TABLE_NAME + "." + VistoriaEntry.COLUMN_ID_AGENDAMENTO + " = " + idAgendamento;
                    // Inner JOIN, so an ambiente vistoria row with no matching vistoria is left
                    // out in this mode.
                    joinTables = AmbienteVistoriaEntry.TABLE_NAME + " JOIN " + VistoriaEntry.TABLE_NAME + " ON " +
                            VistoriaEntry.TABLE_NAME + "." + VistoriaEntry._ID + " = " +
                            AmbienteVistoriaEntry.COLUMN_ID_VISTORIA;
                } else {
                    // Default mode. The caller's selection is kept, and each row gains the
                    // ambiente description. LEFT JOIN keeps rows whose ambiente id finds no match,
                    // with a null description.
                    projection = new String[] {AmbienteVistoriaEntry.TABLE_NAME + ".*", AmbienteEntry.COLUMN_DESCRICAO};
                    joinTables = AmbienteVistoriaEntry.TABLE_NAME + " LEFT JOIN " + AmbienteEntry.TABLE_NAME + " ON " +
                            AmbienteEntry.TABLE_NAME + "." + AmbienteEntry._ID + " = " +
                            AmbienteVistoriaEntry.COLUMN_ID_AMBIENTE;
                }

                retCursor = mOpenHelper.getReadableDatabase().query(
                        joinTables,
                        projection, selection, selectionArgs, null, null, sortOrder);
                break;
            }
            case AMBIENTE_VISTORIA_POR_ID: {
                // The caller's selection is always overwritten by the URI id, and it is qualified
                // with the table name because ambiente also has an _ID column in the join. For a
                // URI ending in /9, the filter becomes ambiente_vistoria._ID=9.
                selection = AmbienteVistoriaEntry.TABLE_NAME + "." + AmbienteVistoriaEntry._ID + "=" + VistoriaContract.getIdFromUri(uri);
                // Same projection and join as the default mode of the collection URI, limited here
                // to one row.
                projection = new String[] {AmbienteVistoriaEntry.TABLE_NAME + ".*", AmbienteEntry.COLUMN_DESCRICAO};
                String joinTables = AmbienteVistoriaEntry.TABLE_NAME + " LEFT JOIN " + AmbienteEntry.TABLE_NAME + " ON " +
                        AmbienteEntry.TABLE_NAME + "." + AmbienteEntry._ID + " = " +
                        AmbienteVistoriaEntry.COLUMN_ID_AMBIENTE;
                retCursor = mOpenHelper.getReadableDatabase().query(
                        joinTables,
                        projection, selection, selectionArgs, null, null, sortOrder);
                break;
            }
            case AMBIENTE_VISTORIA_COMPLETO: {
                // Only ambiente vistoria columns and the vistoria agendamento id are projected.
                // The agendamento table joined below adds no columns, but its columns can still be
                // named in the caller's selection or sortOrder.
                projection = new String[] {AmbienteVistoriaEntry.TABLE_NAME + ".*", VistoriaEntry.COLUMN_ID_AGENDAMENTO};
                // Chained LEFT JOINs: ambiente vistoria to vistoria through COLUMN_ID_VISTORIA,
                // then vistoria to agendamento through COLUMN_ID_AGENDAMENTO. Rows without a
                // vistoria or an agendamento remain, with nulls in the joined columns.
                String joinTables = AmbienteVistoriaEntry.TABLE_NAME + " LEFT JOIN " + VistoriaEntry.TABLE_NAME + " ON " +
                        VistoriaEntry.TABLE_NAME + "." + VistoriaEntry._ID + " = " +
                        AmbienteVistoriaEntry.TABLE_NAME + "." + AmbienteVistoriaEntry.COLUMN_ID_VISTORIA + " LEFT JOIN " +
                        AgendamentoEntry.TABLE_NAME + " ON " +
                        AgendamentoEntry.TABLE_NAME + "." + AgendamentoEntry._ID + " = " +
                        VistoriaEntry.TABLE_NAME + "." + VistoriaEntry.COLUMN_ID_AGENDAMENTO;
                retCursor = mOpenHelper.getReadableDatabase().query(
                        joinTables,
                        projection, selection, selectionArgs, null, null, sortOrder);
                break;
            }
            case ITEM_AMBIENTE: {
                retCursor = mOpenHelper.getReadableDatabase().query(
                        ItemAmbienteEntry.TABLE_NAME,
                        projection, selection, selectionArgs, null, null, sortOrder);
                break;
            }
            case ITEM_AMBIENTE_COMPLETO: {
                // Five lookup tables all have COLUMN_DESCRICAO, so each is qualified and aliased
                // as descricao_ followed by its table name. Readers must get these columns by that
                // composed name, not by the bare description column.
                projection = new String[] {
                    ItemAmbienteEntry.TABLE_NAME + ".*",
                    ItemEntry.TABLE_NAME + "." + ItemEntry.COLUMN_DESCRICAO + " descricao_" + ItemEntry.TABLE_NAME,
                    MaterialEntry.TABLE_NAME + "." + MaterialEntry.COLUMN_DESCRICAO + " descricao_" + MaterialEntry.TABLE_NAME,
                    PinturaEntry.TABLE_NAME + "." + PinturaEntry.COLUMN_DESCRICAO + " descricao_" + PinturaEntry.TABLE_NAME,
                    CorEntry.TABLE_NAME + "." + CorEntry.COLUMN_DESCRICAO + " descricao_" + CorEntry.TABLE_NAME,
                    StatusEntry.TABLE_NAME + "." + StatusEntry.COLUMN_DESCRICAO + " descricao_" + StatusEntry.TABLE_NAME
                };

                // One LEFT JOIN per foreign key of the item ambiente row: item, material, pintura,
                // cor and status. An item with an empty or unmatched key still appears, with a
                // null for that description. The caller's selection should qualify any _ID it
                // uses, because every joined table has one.
                String joinTables = ItemAmbienteEntry.TABLE_NAME + " LEFT JOIN " +
                        ItemEntry.TABLE_NAME + " ON " +
                        ItemEntry.TABLE_NAME + "." + ItemEntry._ID + " = " + ItemAmbienteEntry.COLUMN_ID_ITEM + " LEFT JOIN " +
                        MaterialEntry.TABLE_NAME + " ON " +
                        MaterialEntry.TABLE_NAME + "." + MaterialEntry._ID + " = " + ItemAmbienteEntry.COLUMN_ID_MATERIAL + " LEFT JOIN " +
                        PinturaEntry.TABLE_NAME + " ON " +
                        PinturaEntry.TABLE_NAME + "." + PinturaEntry._ID + " = " + ItemAmbienteEntry.COLUMN_ID_PINTURA + " LEFT JOIN " +
                        CorEntry.TABLE_NAME + " ON " +
                        CorEntry.TABLE_NAME + "." + CorEntry._ID + " = " + ItemAmbienteEntry.COLUMN_ID_COR + " LEFT JOIN " +
                        StatusEntry.TABLE_NAME + " ON " +
                        StatusEntry.TABLE_NAME + "." + StatusEntry._ID + " = " + ItemAmbienteEntry.COLUMN_ID_STATUS;
                retCursor = mOpenHelper.getReadableDatabase().query(
                        joinTables,
                        projection, selection, selectionArgs, null, null, sortOrder);
                break;
            }
            case ITEM_AMBIENTE_POR_ID: {
                // Unlike most per-id cases, this reassigns selection itself and qualifies the
                // column with the table name. Any caller selection is always lost.
                selection = ItemAmbienteEntry.TABLE_NAME + "." + ItemAmbienteEntry._ID + "=" + VistoriaContract.getIdFromUri(uri);
                retCursor = mOpenHelper.getReadableDatabase().query(
                        ItemAmbienteEntry.TABLE_NAME,
                        projection, selection, selectionArgs, null, null, sortOrder);
                break;
            }
            case FOTO_ENVIADA: {
                retCursor = mOpenHelper.getReadableDatabase().query(
                        FotoEnviadaEntry.TABLE_NAME,
                        projection, selection, selectionArgs, null, null, sortOrder
                );
                break;
            }
            case COR: {
                retCursor = mOpenHelper.getReadableDatabase().query(
                        CorEntry.TABLE_NAME,
                        projection, selection, selectionArgs, null, null, sortOrder
                );
                break;
            }
            case COR_POR_ID: {
                String select = UsuarioEntry._ID + "=" + VistoriaContract.getIdFromUri(uri);
                retCursor = mOpenHelper.getReadableDatabase().query(
                        CorEntry.TABLE_NAME,
                        projection, select, selectionArgs, null, null, sortOrder
                );
                break;
            }
            case PINTURA: {
                retCursor = mOpenHelper.getReadableDatabase().query(
                        PinturaEntry.TABLE_NAME,
                        projection, selection, selectionArgs, null, null, sortOrder
                );
                break;
            }
            case PINTURA_POR_ID: {
                String select = UsuarioEntry._ID + "=" + VistoriaContract.getIdFromUri(uri);
                retCursor = mOpenHelper.getReadableDatabase().query(
                        PinturaEntry.TABLE_NAME,
                        projection, select, selectionArgs, null, null, sortOrder
                );
                break;
            }
            case STATUS: {
                retCursor = mOpenHelper.getReadableDatabase().query(
                        StatusEntry.TABLE_NAME,
                        projection, selection, selectionArgs, null, null, sortOrder
                );
                break;
            }
            // Per-id filter on the status table, built the same way as in the other per-id cases.
            case STATUS_POR_ID: {
                String select = StatusEntry._ID + "=" + VistoriaContract.getIdFromUri(uri);
                retCursor = mOpenHelper.getReadableDatabase().query(
                        StatusEntry.TABLE_NAME,
                        projection, select, selectionArgs, null, null, sortOrder
                );
                break;
            }
            case ACESSORIO: {
                retCursor = mOpenHelper.getReadableDatabase().query(
                        AcessorioEntry.TABLE_NAME,
                        projection, selection, selectionArgs, null, null, sortOrder
                );
                break;
            }
            case ACESSORIO_POR_ID: {
                String select = AcessorioEntry._ID + "=" + VistoriaContract.getIdFromUri(uri);
                retCursor = mOpenHelper.getReadableDatabase().query(
                        AcessorioEntry.TABLE_NAME,
                        projection, select, selectionArgs, null, null, sortOrder
                );
                break;
            }
            case MOBILIA: {
                retCursor = mOpenHelper.getReadableDatabase().query(
                        MobiliaEntry.TABLE_NAME,
                        projection, selection, selectionArgs, null, null, sortOrder
                );
                break;
            }
            case MOBILIA_POR_ID: {
                String select = MobiliaEntry._ID + "=" + VistoriaContract.getIdFromUri(uri);
                retCursor = mOpenHelper.getReadableDatabase().query(
                        MobiliaEntry.TABLE_NAME,
                        projection, select, selectionArgs, null, null, sortOrder
                );
                break;
            }
            case DANO_AMBIENTE: {
                retCursor = mOpenHelper.getReadableDatabase().query(
                        DanoAmbienteEntry.TABLE_NAME,
                        projection, selection, selectionArgs, null, null, sortOrder
                );
                break;
            }
            case DANO_AMBIENTE_POR_ID: {
                String select = DanoAmbienteEntry._ID + "=" + VistoriaContract.getIdFromUri(uri);
                retCursor = mOpenHelper.getReadableDatabase().query(
                        DanoAmbienteEntry.TABLE_NAME,
                        projection, select, selectionArgs, null, null, sortOrder
                );
                break;
            }
            case TIPO_ASSINATURA: {
                retCursor = mOpenHelper.getReadableDatabase().query(
                        TipoAssinaturaEntry.TABLE_NAME,
                        projection, selection, selectionArgs, null, null, sortOrder
                );
                break;
            }
            case TIPO_ASSINATURA_POR_ID: {
                String select = TipoAssinaturaEntry._ID + "=" + VistoriaContract.getIdFromUri(uri);
                retCursor = mOpenHelper.getReadableDatabase().query(
                        TipoAssinaturaEntry.TABLE_NAME,
                        projection, select, selectionArgs, null, null, sortOrder
                );
                break;
            }
            case ASSINATURA: {
                // Same two modes as the ambiente vistoria collection: a URI with an agendamento id
                // returns signatures scoped to that agendamento, and any other URI returns
                // signatures with their type description.
                Long idAgendamento = VistoriaContract.getIdAgendamentoUri(uri);
                String joinTables;
                if (idAgendamento != null) {
                    // Agendamento mode. The caller's projection and selection are replaced. Each
                    // signature row gains the mobile id of its vistoria as ID_VISTORIA_MOBILE.
                    projection = new String[] {
                        AssinaturaEntry.TABLE_NAME + ".*",
                        VistoriaEntry.TABLE_NAME + "." + VistoriaEntry.COLUMN_ID_MOBILE + " ID_VISTORIA_MOBILE"};
                    // For agendamento 12 this keeps signatures whose vistoria has 12 in its
                    // agendamento column. The inner JOIN below drops signatures that have no
                    // vistoria.
                    selection = VistoriaEntry.TABLE_NAME + "." + VistoriaEntry.COLUMN_ID_AGENDAMENTO + " = " + idAgendamento;
                    joinTables = AssinaturaEntry.TABLE_NAME + " JOIN " + VistoriaEntry.TABLE_NAME + " ON " +
                            VistoriaEntry.TABLE_NAME + "." + VistoriaEntry._ID + " = " +
                            AssinaturaEntry.COLUMN_ID_VISTORIA;
                } else {
                    // Default mode. The signature type description is exposed under the alias
                    // tipo_assinatura, and the caller's selection still applies.
                    projection = new String[]{
                            AssinaturaEntry.TABLE_NAME + ".*",
                            TipoAssinaturaEntry.TABLE_NAME + "." +TipoAssinaturaEntry.COLUMN_DESCRICAO + " as tipo_assinatura"};
                    // LEFT JOIN keeps signatures whose type id has no match, with a null
                    // tipo_assinatura.
                    joinTables = AssinaturaEntry.TABLE_NAME + " LEFT JOIN " + TipoAssinaturaEntry.TABLE_NAME + " ON " +
                            TipoAssinaturaEntry.TABLE_NAME + "." + TipoAssinaturaEntry._ID + " = " +
                            AssinaturaEntry.COLUMN_ID_TIPO_ASSINATURA;
                }
                retCursor = mOpenHelper.getReadableDatabase().query(
                        joinTables,
                        projection, selection, selectionArgs, null, null, sortOrder
                );
                break;
            }
            case ASSINATURA_POR_ID: {
                // The URI id always overrides the caller's selection, and it is qualified because
                // the joined type table also has an _ID column.
                selection = AssinaturaEntry.TABLE_NAME + "." + AssinaturaEntry._ID + "=" + VistoriaContract.getIdFromUri(uri);
                // Same aliased columns as the default mode of the collection URI, so one reader
                // can handle both results.
                projection = new String[] {AssinaturaEntry.TABLE_NAME + ".*", TipoAssinaturaEntry.TABLE_NAME + "." +TipoAssinaturaEntry.COLUMN_DESCRICAO + " as tipo_assinatura"};
                String joinTables = AssinaturaEntry.TABLE_NAME + " LEFT JOIN " + TipoAssinaturaEntry.TABLE_NAME + " ON " +
                        TipoAssinaturaEntry.TABLE_NAME + "." + TipoAssinaturaEntry._ID + " = " +
                        AssinaturaEntry.COLUMN_ID_TIPO_ASSINATURA;
                retCursor = mOpenHelper.getReadableDatabase().query(
                        joinTables,
                        projection, selection, selectionArgs, null, null, sortOrder
                );
                break;
            }
            case DANO: {
                retCursor = mOpenHelper.getReadableDatabase().query(
                        DanoEntry.TABLE_NAME,
                        projection, selection, selectionArgs, null, null, sortOrder
                );
                break;
            }
            case DANO_POR_ID: {
                String select = DanoEntry._ID + "=" + VistoriaContract.getIdFromUri(uri);
                retCursor = mOpenHelper.getReadableDatabase().query(
                        DanoEntry.TABLE_NAME,
                        projection, select, selectionArgs, null, null, sortOrder
                );
                break;
            }
            case IMOVEL: {
                retCursor = mOpenHelper.getReadableDatabase().query(
                        ImovelEntry.TABLE_NAME,
                        projection, selection, selectionArgs, null, null, sortOrder
                );
                break;
            }
            case IMOVEL_POR_ID: {
                String select = ImovelEntry._ID + "=" + VistoriaContract.getIdFromUri(uri);
                retCursor = mOpenHelper.getReadableDatabase().query(
                        ImovelEntry.TABLE_NAME,
                        projection, select, selectionArgs, null, null, sortOrder
                );
                break;
            }
            case TIPO_VISTORIA: {
                retCursor = mOpenHelper.getReadableDatabase().query(
                        TipoVistoriaEntry.TABLE_NAME,
                        projection, selection, selectionArgs, null, null, sortOrder
                );
                break;
            }
            case TIPO_VISTORIA_POR_ID: {
                String select = TipoVistoriaEntry._ID + "=" + VistoriaContract.getIdFromUri(uri);
                retCursor = mOpenHelper.getReadableDatabase().query(
                        TipoVistoriaEntry.TABLE_NAME,
                        projection, select, selectionArgs, null, null, sortOrder
                );
                break;
            }
            case EMPRESA_FILIAL: {
                retCursor = mOpenHelper.getReadableDatabase().query(
                        EmpresaFilialEntry.TABLE_NAME,
                        projection, selection, selectionArgs, null, null, sortOrder
                );
                break;
            }
            case EMPRESA_FILIAL_POR_ID: {
                String select = EmpresaFilialEntry._ID + "=" + VistoriaContract.getIdFromUri(uri);
                retCursor = mOpenHelper.getReadableDatabase().query(
                        EmpresaFilialEntry.TABLE_NAME,
                        projection, select, selectionArgs, null, null, sortOrder
                );
                break;
            }
            case EMAIL: {
                retCursor = mOpenHelper.getReadableDatabase().query(
                        EmailEntry.TABLE_NAME,
                        projection, selection, selectionArgs, null, null, sortOrder
                );
                break;
            }
            case EMAIL_POR_ID: {
                String select = EmailEntry._ID + "=" + VistoriaContract.getIdFromUri(uri);
                retCursor = mOpenHelper.getReadableDatabase().query(
                        EmailEntry.TABLE_NAME,
                        projection, select, selectionArgs, null, null, sortOrder
                );
                break;
            }
            case CONTESTACAO: {
                retCursor = mOpenHelper.getReadableDatabase().query(
                        ContestacaoEntry.TABLE_NAME,
                        projection, selection, selectionArgs, null, null, sortOrder
                );
                break;
            }
            case CONTESTACAO_POR_ID: {
                String select = ContestacaoEntry._ID + "=" + VistoriaContract.getIdFromUri(uri);
                retCursor = mOpenHelper.getReadableDatabase().query(
                        ContestacaoEntry.TABLE_NAME,
                        projection, select, selectionArgs, null, null, sortOrder
                );
                break;
            }
            case ITEM_MODELO: {
                retCursor = mOpenHelper.getReadableDatabase().query(
                        ItemModeloEntry.TABLE_NAME,
                        projection, selection, selectionArgs, null, null, sortOrder
                );
                break;
            }
            case ITEM_MODELO_COMPLETO: {
                // The caller's projection is replaced by every item modelo column plus the status
                // description, aliased as descricao_ followed by the status table name.
                projection = new String[] {
                        ItemModeloEntry.TABLE_NAME + ".*",
                        StatusEntry.TABLE_NAME + "." + StatusEntry.COLUMN_DESCRICAO + " descricao_" + StatusEntry.TABLE_NAME
                };

                // The status is found through COLUMN_ID_ESTADO. LEFT JOIN keeps template items
                // whose estado has no match, with a null description.
                String joinTables = ItemModeloEntry.TABLE_NAME + " LEFT JOIN " +
                        StatusEntry.TABLE_NAME + " ON " +
                        StatusEntry.TABLE_NAME + "." + StatusEntry._ID + " = " + ItemModeloEntry.COLUMN_ID_ESTADO;
                retCursor = mOpenHelper.getReadableDatabase().query(
                        joinTables,
                        projection, selection, selectionArgs, null, null, sortOrder
                );
                break;
            }
            case ITEM_MODELO_POR_ID: {
                String select = ItemModeloEntry._ID + "=" + VistoriaContract.getIdFromUri(uri);
                retCursor = mOpenHelper.getReadableDatabase().query(
                        ItemModeloEntry.TABLE_NAME,
                        projection, select, selectionArgs, null, null, sortOrder
                );
                break;
            }
            case FOTO: {
                retCursor = mOpenHelper.getReadableDatabase().query(
                        FotoEntry.TABLE_NAME,
                        projection, selection, selectionArgs, null, null, sortOrder
                );
                break;
            }
            case FOTO_POR_ID: {
                String select = FotoEntry._ID + "=" + VistoriaContract.getIdFromUri(uri);
                retCursor = mOpenHelper.getReadableDatabase().query(
                        FotoEntry.TABLE_NAME,
                        projection, select, selectionArgs, null, null, sortOrder
                );
                break;
            }
            case EMPRESA: {
                retCursor = mOpenHelper.getReadableDatabase().query(
                        EmpresaEntry.TABLE_NAME,
                        projection, selection, selectionArgs, null, null, sortOrder
                );
                break;
            }
            case EMPRESA_POR_ID: {
                String select = EmpresaEntry._ID + "=" + VistoriaContract.getIdFromUri(uri);
                retCursor = mOpenHelper.getReadableDatabase().query(
                        EmpresaEntry.TABLE_NAME,
                        projection, select, selectionArgs, null, null, sortOrder
                );
                break;
            }
            case LOCALIZACAO: {
                retCursor = mOpenHelper.getReadableDatabase().query(
                        LocalizacaoEntry.TABLE_NAME,
                        projection, selection, selectionArgs, null, null, sortOrder
                );
                break;
            }
            case LOCALIZACAO_POR_ID: {
                // Overwrites the caller's selection with the URI id. The number is concatenated
                // into the SQL.
                selection = LocalizacaoEntry._ID + "=" + VistoriaContract.getIdFromUri(uri);
                retCursor = mOpenHelper.getReadableDatabase().query(
                        LocalizacaoEntry.TABLE_NAME,
                        projection, selection, selectionArgs, null, null, sortOrder
                );
                break;
            }
            case FOTO_GALERIA: {
                retCursor = mOpenHelper.getReadableDatabase().query(
                        FotoGaleriaEntry.TABLE_NAME,
                        projection, selection, selectionArgs, null, null, sortOrder
                );
                break;
            }
            case FOTO_GALERIA_POR_ID: {
                String select = FotoGaleriaEntry._ID + "=" + VistoriaContract.getIdFromUri(uri);
                retCursor = mOpenHelper.getReadableDatabase().query(
                        FotoGaleriaEntry.TABLE_NAME,
                        projection, select, selectionArgs, null, null, sortOrder
                );
                break;
            }
            default:
                // Reached by NO_MATCH and by any registered code without a case here, such as the
                // item ambiente per-id complete code.
                throw new UnsupportedOperationException("uri desconhecida: " + uri);
        }
        // Registers the cursor for changes to the exact request URI. The write methods notify the
        // URIs they receive, so a cursor reloads when a write uses the same URI. A notifyChange on
        // a parent collection URI also reaches cursors registered on its descendants.
        retCursor.setNotificationUri(getContext().getContentResolver(), uri);
        return retCursor;
    }

    /*
        Efetua a inserção de um único registro no banco de dados
    */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Each insert case follows the same steps: insert the row, check the new row id, build the
        // URI of that row, or throw.
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        Uri returnUri;
        // Set only by the VISTORIA case, which causes a second notification after the switch.
        Uri returnUriAgendamentos = null;
        long _id;

        switch (match) {
            case ITEM: {
                // SQLiteDatabase.insert returns -1 on failure instead of throwing. That is why
                // each case checks the returned id before building the row URI.
                _id = db.insert(ItemEntry.TABLE_NAME, null, values);
                // Any id that is not positive, including -1, turns into an
                // android.database.SQLException that names the request URI. The throw skips the
                // notifications after the switch.
                if ( _id > 0 )
                    returnUri = VistoriaContract.ItemEntry.buildItemUri(_id);
                else
                    throw new android.database.SQLException("Erro ao inserir o registro em: " + uri);
                break;
            }
            case USUARIO: {
                _id = db.insert(UsuarioEntry.TABLE_NAME, null, values);
                if ( _id > 0 )
                    returnUri = UsuarioEntry.buildUsuarioUri(_id);
                else
                    throw new android.database.SQLException("Erro ao inserir o registro em: " + uri);
                break;
            }
            case MATERIAL: {
                _id = db.insert(MaterialEntry.TABLE_NAME, null, values);
                if ( _id > 0 )
                    returnUri = MaterialEntry.buildMaterialUri(_id);
                else
                    throw new android.database.SQLException("Erro ao inserir o registro em: " + uri);
                break;
            }
            case AMBIENTE: {
                _id = db.insert(AmbienteEntry.TABLE_NAME, null, values);
                if ( _id > 0 )
                    returnUri = AmbienteEntry.buildAmbienteUri(_id);
                else
                    throw new android.database.SQLException("Erro ao inserir o registro em: " + uri);
                break;
            }
            case AMBIENTE_MODELO: {
                _id = db.insert(AmbienteModeloEntry.TABLE_NAME, null, values);
                if ( _id > 0 )
                    returnUri = AmbienteModeloEntry.buildAmbienteModeloUri(_id);
                else
                    throw new android.database.SQLException("Erro ao inserir o registro em: " + uri);
                break;
            }
            case ITEM_AMBIENTE_MODELO: {
                _id = db.insert(ItemAmbienteModeloEntry.TABLE_NAME, null, values);
                if ( _id > 0 )
                    returnUri = ItemAmbienteModeloEntry.buildItemAmbienteModeloUri(_id);
                else
                    throw new android.database.SQLException("Erro ao inserir o registro em: " + uri);
                break;
            }
            case AGENDAMENTO: {
                _id = db.insert(AgendamentoEntry.TABLE_NAME, null, values);
                if ( _id > 0 )
                    returnUri = AgendamentoEntry.buildAgendamentoUri(_id);
                else
                    throw new android.database.SQLException("Erro ao inserir o registro em: " + uri);
                break;
            }
            case VISTORIA: {
                // Agendamento listings join the vistoria concluido column, so a new vistoria must
                // also refresh cursors on AgendamentoEntry.CONTENT_URI.
                returnUriAgendamentos = AgendamentoEntry.CONTENT_URI;
                _id = db.insert(VistoriaEntry.TABLE_NAME, null, values);
                if ( _id > 0 )
                    returnUri = VistoriaEntry.buildVistoriaUri(_id);
                else
                    throw new android.database.SQLException("Erro ao inserir o registro em: " + uri);
                break;
            }
            case AMBIENTE_VISTORIA: {
                _id = db.insert(AmbienteVistoriaEntry.TABLE_NAME, null, values);
                if ( _id > 0 )
                    returnUri = AmbienteVistoriaEntry.buildAmbienteVistoriaUri(_id);
                else
                    throw new android.database.SQLException("Erro ao inserir o registro em: " + uri);
                break;
            }
            case ITEM_AMBIENTE: {
                _id = db.insert(ItemAmbienteEntry.TABLE_NAME, null, values);
                if ( _id > 0 )
                    returnUri = ItemAmbienteEntry.buildItemAmbienteUri(_id);
                else
                    throw new android.database.SQLException("Erro ao inserir o registro em: " + uri);
                break;
            }
            case FOTO_ENVIADA: {
                _id = db.insert(FotoEnviadaEntry.TABLE_NAME, null, values);
                if ( _id > 0 )
                    returnUri = FotoEnviadaEntry.buildFotoEnviadaUri(_id);
                else
                    throw new android.database.SQLException("Erro ao inserir o registro em: " + uri);
                break;
            }
            case COR: {
                _id = db.insert(CorEntry.TABLE_NAME, null, values);
                if ( _id > 0 )
                    returnUri = CorEntry.buildCorUri(_id);
                else
                    throw new android.database.SQLException("Erro ao inserir o registro em: " + uri);
                break;
            }
            case PINTURA: {
                _id = db.insert(PinturaEntry.TABLE_NAME, null, values);
                if ( _id > 0 )
                    returnUri = PinturaEntry.buildPinturaUri(_id);
                else
                    throw new android.database.SQLException("Erro ao inserir o registro em: " + uri);
                break;
            }
            case STATUS: {
                _id = db.insert(StatusEntry.TABLE_NAME, null, values);
                if ( _id > 0 )
                    returnUri = StatusEntry.buildStatusUri(_id);
                else
                    throw new android.database.SQLException("Erro ao inserir o registro em: " + uri);
                break;
            }
            case ACESSORIO: {
                _id = db.insert(AcessorioEntry.TABLE_NAME, null, values);
                if ( _id > 0 )
                    returnUri = AcessorioEntry.buildAcessorioUri(_id);
                else
                    throw new android.database.SQLException("Erro ao inserir o registro em: " + uri);
                break;
            }
            case MOBILIA: {
                _id = db.insert(MobiliaEntry.TABLE_NAME, null, values);
                if ( _id > 0 )
                    returnUri = MobiliaEntry.buildMobiliaUri(_id);
                else
                    throw new android.database.SQLException("Erro ao inserir o registro em: " + uri);
                break;
            }
            case DANO_AMBIENTE: {
                _id = db.insert(DanoAmbienteEntry.TABLE_NAME, null, values);
                if ( _id > 0 )
                    returnUri = DanoAmbienteEntry.buildDanoAmbienteUri(_id);
                else
                    throw new android.database.SQLException("Erro ao inserir o registro em: " + uri);
                break;
            }
            case TIPO_ASSINATURA: {
                _id = db.insert(TipoAssinaturaEntry.TABLE_NAME, null, values);
                if ( _id > 0 )
                    returnUri = TipoAssinaturaEntry.buildTipoAssinaturaUri(_id);
                else
                    throw new android.database.SQLException("Erro ao inserir o registro em: " + uri);
                break;
            }
            case ASSINATURA: {
                _id = db.insert(AssinaturaEntry.TABLE_NAME, null, values);
                if ( _id > 0 )
                    returnUri = AssinaturaEntry.buildAssinaturaUri(_id);
                else
                    throw new android.database.SQLException("Erro ao inserir o registro em: " + uri);
                break;
            }
            case DANO: {
                _id = db.insert(DanoEntry.TABLE_NAME, null, values);
                if ( _id > 0 )
                    returnUri = DanoEntry.buildDanoUri(_id);
                else
                    throw new android.database.SQLException("Erro ao inserir o registro em: " + uri);
                break;
            }
            case IMOVEL: {
                _id = db.insert(ImovelEntry.TABLE_NAME, null, values);
                if ( _id > 0 )
                    returnUri = ImovelEntry.buildImovelUri(_id);
                else
                    throw new android.database.SQLException("Erro ao inserir o registro em: " + uri);
                break;
            }
            case TIPO_VISTORIA: {
                _id = db.insert(TipoVistoriaEntry.TABLE_NAME, null, values);
                if ( _id > 0 )
                    returnUri = TipoVistoriaEntry.buildTipoVistoriaUri(_id);
                else
                    throw new android.database.SQLException("Erro ao inserir o registro em: " + uri);
                break;
            }
            case EMPRESA_FILIAL: {
                _id = db.insert(EmpresaFilialEntry.TABLE_NAME, null, values);
                if ( _id > 0 )
                    returnUri = EmpresaFilialEntry.buildEmpresaFilialUri(_id);
                else
                    throw new android.database.SQLException("Erro ao inserir o registro em: " + uri);
                break;
            }
            case EMAIL: {
                _id = db.insert(EmailEntry.TABLE_NAME, null, values);
                if ( _id > 0 )
                    returnUri = EmailEntry.buildEmailUri(_id);
                else
                    throw new android.database.SQLException("Erro ao inserir o registro em: " + uri);
                break;
            }
            case CONTESTACAO: {
                _id = db.insert(ContestacaoEntry.TABLE_NAME, null, values);
                if ( _id > 0 )
                    returnUri = ContestacaoEntry.buildContestacaoUri(_id);
                else
                    throw new android.database.SQLException("Erro ao inserir o registro em: " + uri);
                break;
            }
            case ITEM_MODELO: {
                _id = db.insert(ItemModeloEntry.TABLE_NAME, null, values);
                if ( _id > 0 )
                    returnUri = ItemModeloEntry.buildItemModeloUri(_id);
                else
                    throw new android.database.SQLException("Erro ao inserir o registro em: " + uri);
                break;
            }
            case FOTO: {
                _id = db.insert(FotoEntry.TABLE_NAME, null, values);
                if ( _id > 0 )
                    returnUri = FotoEntry.buildFotoUri(_id);
                else
                    throw new android.database.SQLException("Erro ao inserir o registro em: " + uri);
                break;
            }
            case EMPRESA: {
                _id = db.insert(EmpresaEntry.TABLE_NAME, null, values);
                if ( _id > 0 )
                    returnUri = EmpresaEntry.buildEmpresaUri(_id);
                else
                    throw new android.database.SQLException("Erro ao inserir o registro em: " + uri);
                break;
            }
            case LOCALIZACAO: {
                _id = db.insert(LocalizacaoEntry.TABLE_NAME, null, values);
                if ( _id > 0 )
                    returnUri = LocalizacaoEntry.buildLocalizacaoUri(_id);
                else
                    throw new android.database.SQLException("Erro ao inserir o registro em: " + uri);
                break;
            }
            case FOTO_GALERIA: {
                _id = db.insert(FotoGaleriaEntry.TABLE_NAME, null, values);
                if ( _id > 0 )
                    returnUri = FotoGaleriaEntry.buildFotoGaleriaUri(_id);
                else
                    throw new android.database.SQLException("Erro ao inserir o registro em: " + uri);
                break;
            }

            default:
                // Only collection codes can be inserted into. A per-id URI or a joined URI throws
                // here.
                throw new UnsupportedOperationException("uri desconhecida: " + uri);
        }
        // Runs only after a successful insert, because every failure path threw before this point.
        getContext().getContentResolver().notifyChange(uri, null);
        // The extra notification happens only when the VISTORIA case set the agendamento URI.
        if (returnUriAgendamentos != null)
            getContext().getContentResolver().notifyChange(returnUriAgendamentos, null);
        return returnUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A delete URI can scope rows by agendamento or vistoria id. In those cases the selection
        // is rebuilt from the URI and any caller selection is replaced.
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        int rowsDeleted;
        // Set for the two vistoria cases so that agendamento listings, which read vistoria
        // columns, are refreshed.
        Uri agendamentosUri = null;
        // "1" apaga todas as linhas e ainda devolve a quantidade removida
        if ( null == selection ) selection = "1";
        switch (match) {
            case ITEM: {
                rowsDeleted = db.delete(ItemEntry.TABLE_NAME, selection, selectionArgs);
                break;
            }
            case USUARIO: {
                rowsDeleted = db.delete(UsuarioEntry.TABLE_NAME, selection, selectionArgs);
                break;
            }
            case MATERIAL: {
                rowsDeleted = db.delete(MaterialEntry.TABLE_NAME, selection, selectionArgs);
                break;
            }
            case AMBIENTE: {
                rowsDeleted = db.delete(AmbienteEntry.TABLE_NAME, selection, selectionArgs);
                break;
            }
            case AMBIENTE_MODELO: {
                rowsDeleted = db.delete(AmbienteModeloEntry.TABLE_NAME, selection, selectionArgs);
                break;
            }
            case ITEM_AMBIENTE_MODELO: {
                rowsDeleted = db.delete(ItemAmbienteModeloEntry.TABLE_NAME, selection, selectionArgs);
                break;
            }
            case AGENDAMENTO: {
                rowsDeleted = db.delete(AgendamentoEntry.TABLE_NAME, selection, selectionArgs);
                break;
            }
            case VISTORIA: {
                // Same reason as in insert: deleting vistorias changes the concluido column seen
                // by agendamento queries.
                agendamentosUri = AgendamentoEntry.CONTENT_URI;
                // When the URI carries an agendamento id, the caller's selection (or the default
                // "1") is replaced. For agendamento 12, every vistoria with 12 in its agendamento
                // column is deleted. Rows hanging off those vistorias are removed through the
                // agendamento- or vistoria-scoped deletes of their own URIs further down.
                Long agendamentoId = VistoriaContract.getIdAgendamentoUri(uri);
                if (agendamentoId != null)
                    selection = VistoriaEntry.COLUMN_ID_AGENDAMENTO + " = " + agendamentoId;
                rowsDeleted = db.delete(VistoriaEntry.TABLE_NAME, selection, selectionArgs);
                break;
            }
            case VISTORIA_POR_ID: {
                agendamentosUri = AgendamentoEntry.CONTENT_URI;
                // The only per-id delete. If getIdFromUri yields a value, for example 5 from a URI
                // ending in /5, the filter becomes _ID = 5. If it yields null, the caller's
                // selection or the default "1" remains.
                Long id = VistoriaContract.getIdFromUri(uri);
                if (id != null)
                    selection = VistoriaEntry._ID + " = " + id;
                rowsDeleted = db.delete(VistoriaEntry.TABLE_NAME, selection, selectionArgs);
                break;
            }
            case AMBIENTE_VISTORIA: {
                // Two optional scopes read from the URI. The vistoria scope is applied second, so
                // when both ids are present it replaces the agendamento scope. When neither is
                // present, the caller's selection or "1" is used.
                Long agendamentoId = VistoriaContract.getIdAgendamentoUri(uri);
                // The subquery collects the vistoria ids of the agendamento. If agendamento 12
                // owns vistorias 3 and 4, every ambiente vistoria row pointing to 3 or 4 is
                // deleted.
                if (agendamentoId != null)
                    selection = AmbienteVistoriaEntry.COLUMN_ID_VISTORIA + " IN (" +
                            "SELECT " + VistoriaEntry._ID + " FROM " + VistoriaEntry.TABLE_NAME +
                            " WHERE " + VistoriaEntry.COLUMN_ID_AGENDAMENTO + " = " + agendamentoId +
                            ")";
                // The vistoria scope compares COLUMN_ID_VISTORIA with the id directly, so no
                // subquery is needed.
                if (VistoriaContract.getIdVistoriaUri(uri) != null)
                    selection = AmbienteVistoriaEntry.COLUMN_ID_VISTORIA + " = " + VistoriaContract.getIdVistoriaUri(uri);
                rowsDeleted = db.delete(AmbienteVistoriaEntry.TABLE_NAME, selection, selectionArgs);
                break;
            }
            case ITEM_AMBIENTE: {
                // Item rows point to an ambiente vistoria, not to a vistoria, so both scopes look
                // up ambiente vistoria ids through a join with vistoria. As above, a vistoria id
                // overrides an agendamento id.
                Long agendamentoId = VistoriaContract.getIdAgendamentoUri(uri);
                // For agendamento 12, the subquery returns every ambiente vistoria whose vistoria
                // has 12 in its agendamento column, and every item ambiente row in those rooms is
                // deleted.
                if (agendamentoId != null)
                    selection = ItemAmbienteEntry.COLUMN_ID_AMBIENTE_VISTORIA + " IN (" +
                            "SELECT " + AmbienteVistoriaEntry.TABLE_NAME + "." + AmbienteVistoriaEntry._ID + " FROM " + AmbienteVistoriaEntry.TABLE_NAME + 
                            " JOIN " + VistoriaEntry.TABLE_NAME + " ON " + AmbienteVistoriaEntry.COLUMN_ID_VISTORIA + " = " +
                            VistoriaEntry.TABLE_NAME + "." + VistoriaEntry._ID +
                            " WHERE " + VistoriaEntry.COLUMN_ID_AGENDAMENTO + " = " + agendamentoId +
                            ")";
                // The vistoria scope keeps the same join but filters on the vistoria _ID. For
                // vistoria 3, item rows of every room of vistoria 3 are deleted.
                Long vistoriaId = VistoriaContract.getIdVistoriaUri(uri);
                if (vistoriaId != null)
                    selection = ItemAmbienteEntry.COLUMN_ID_AMBIENTE_VISTORIA + " IN (" +
                            "SELECT " + AmbienteVistoriaEntry.TABLE_NAME + "." + AmbienteVistoriaEntry._ID + " FROM " + AmbienteVistoriaEntry.TABLE_NAME +
                            " JOIN " + VistoriaEntry.TABLE_NAME + " ON " + AmbienteVistoriaEntry.COLUMN_ID_VISTORIA + " = " +
                            VistoriaEntry.TABLE_NAME + "." + VistoriaEntry._ID +
                            " WHERE " + VistoriaEntry.TABLE_NAME + "." + VistoriaEntry._ID + " = " + vistoriaId +
                            ")";
                rowsDeleted = db.delete(ItemAmbienteEntry.TABLE_NAME, selection, selectionArgs);
                break;
            }
            case FOTO_ENVIADA: {
                rowsDeleted = db.delete(FotoEnviadaEntry.TABLE_NAME, selection, selectionArgs);
                break;
            }
            case COR: {
                rowsDeleted = db.delete(CorEntry.TABLE_NAME, selection, selectionArgs);
                break;
            }
            case PINTURA: {
                rowsDeleted = db.delete(PinturaEntry.TABLE_NAME, selection, selectionArgs);
                break;
            }
            case STATUS: {
                rowsDeleted = db.delete(StatusEntry.TABLE_NAME, selection, selectionArgs);
                break;
            }
            case ACESSORIO: {
                // Same two-step scoping as item ambiente: accessory rows are matched through their
                // ambiente vistoria and its vistoria, and a vistoria id takes priority over an
                // agendamento id.
                Long agendamentoId = VistoriaContract.getIdAgendamentoUri(uri);
                if (agendamentoId != null)
                    selection = AcessorioEntry.COLUMN_ID_AMBIENTE_VISTORIA + " IN (" +
                            "SELECT " + AmbienteVistoriaEntry.TABLE_NAME + "." + AmbienteVistoriaEntry._ID + " FROM " + AmbienteVistoriaEntry.TABLE_NAME +
                            " JOIN " + VistoriaEntry.TABLE_NAME + " ON " + AmbienteVistoriaEntry.COLUMN_ID_VISTORIA + " = " +
                            VistoriaEntry.TABLE_NAME + "." + VistoriaEntry._ID +
                            " WHERE " + VistoriaEntry.COLUMN_ID_AGENDAMENTO + " = " + agendamentoId +
                            ")";
                Long vistoriaId = VistoriaContract.getIdVistoriaUri(uri);
                if (vistoriaId != null)
                    selection = AcessorioEntry.COLUMN_ID_AMBIENTE_VISTORIA + " IN (" +
                            "SELECT " + AmbienteVistoriaEntry.TABLE_NAME + "." + AmbienteVistoriaEntry._ID + " FROM " + AmbienteVistoriaEntry.TABLE_NAME +
                            " JOIN " + VistoriaEntry.TABLE_NAME + " ON " + AmbienteVistoriaEntry.COLUMN_ID_VISTORIA + " = " +
                            VistoriaEntry.TABLE_NAME + "." + VistoriaEntry._ID +
                            " WHERE " + VistoriaEntry.TABLE_NAME + "." + VistoriaEntry._ID + " = " + vistoriaId +
                            ")";
                rowsDeleted = db.delete(AcessorioEntry.TABLE_NAME, selection, selectionArgs);
                break;
            }
            case MOBILIA: {
                // Same scoping as the accessory case, applied to the furniture table through its
                // ambiente vistoria column.
                Long agendamentoId = VistoriaContract.getIdAgendamentoUri(uri);
                if (agendamentoId != null)
                    selection = MobiliaEntry.COLUMN_ID_AMBIENTE_VISTORIA + " IN (" +
                            "SELECT " + AmbienteVistoriaEntry.TABLE_NAME + "." + AmbienteVistoriaEntry._ID + " FROM " + AmbienteVistoriaEntry.TABLE_NAME +
                            " JOIN " + VistoriaEntry.TABLE_NAME + " ON " + AmbienteVistoriaEntry.COLUMN_ID_VISTORIA + " = " +
                            VistoriaEntry.TABLE_NAME + "." + VistoriaEntry._ID +
                            " WHERE " + VistoriaEntry.COLUMN_ID_AGENDAMENTO + " = " + agendamentoId +
                            ")";
                Long vistoriaId = VistoriaContract.getIdVistoriaUri(uri);
                if (vistoriaId != null)
                    selection = MobiliaEntry.COLUMN_ID_AMBIENTE_VISTORIA + " IN (" +
                            "SELECT " + AmbienteVistoriaEntry.TABLE_NAME + "." + AmbienteVistoriaEntry._ID + " FROM " + AmbienteVistoriaEntry.TABLE_NAME +
                            " JOIN " + VistoriaEntry.TABLE_NAME + " ON " + AmbienteVistoriaEntry.COLUMN_ID_VISTORIA + " = " +
                            VistoriaEntry.TABLE_NAME + "." + VistoriaEntry._ID +
                            " WHERE " + VistoriaEntry.TABLE_NAME + "." + VistoriaEntry._ID + " = " + vistoriaId +
                            ")";
                rowsDeleted = db.delete(MobiliaEntry.TABLE_NAME, selection, selectionArgs);
                break;
            }
            case DANO_AMBIENTE: {
                // Same scoping again, for room damage rows. Any new table keyed by ambiente
                // vistoria that must follow vistoria deletion needs this same pair of subqueries.
                Long agendamentoId = VistoriaContract.getIdAgendamentoUri(uri);
                if (agendamentoId != null)
                    selection = DanoAmbienteEntry.COLUMN_ID_AMBIENTE_VISTORIA + " IN (" +
                            "SELECT " + AmbienteVistoriaEntry.TABLE_NAME + "." + AmbienteVistoriaEntry._ID + " FROM " + AmbienteVistoriaEntry.TABLE_NAME +
                            " JOIN " + VistoriaEntry.TABLE_NAME + " ON " + AmbienteVistoriaEntry.COLUMN_ID_VISTORIA + " = " +
                            VistoriaEntry.TABLE_NAME + "." + VistoriaEntry._ID +
                            " WHERE " + VistoriaEntry.COLUMN_ID_AGENDAMENTO + " = " + agendamentoId +
                            ")";
                Long vistoriaId = VistoriaContract.getIdVistoriaUri(uri);
                if (vistoriaId != null)
                    selection = DanoAmbienteEntry.COLUMN_ID_AMBIENTE_VISTORIA + " IN (" +
                            "SELECT " + AmbienteVistoriaEntry.TABLE_NAME + "." + AmbienteVistoriaEntry._ID + " FROM " + AmbienteVistoriaEntry.TABLE_NAME +
                            " JOIN " + VistoriaEntry.TABLE_NAME + " ON " + AmbienteVistoriaEntry.COLUMN_ID_VISTORIA + " = " +
                            VistoriaEntry.TABLE_NAME + "." + VistoriaEntry._ID +
                            " WHERE " + VistoriaEntry.TABLE_NAME + "." + VistoriaEntry._ID + " = " + vistoriaId +
                            ")";
                rowsDeleted = db.delete(DanoAmbienteEntry.TABLE_NAME, selection, selectionArgs);
                break;
            }
            case TIPO_ASSINATURA: {
                rowsDeleted = db.delete(TipoAssinaturaEntry.TABLE_NAME, selection, selectionArgs);
                break;
            }
            case ASSINATURA: {
                // Signatures point directly to a vistoria, so the agendamento scope selects
                // vistoria ids for the agendamento with no join needed.
                Long agendamentoId = VistoriaContract.getIdAgendamentoUri(uri);
                if (agendamentoId != null)
                    selection = AssinaturaEntry.COLUMN_ID_VISTORIA + " IN (" +
                            "SELECT " + VistoriaEntry._ID + " FROM " + VistoriaEntry.TABLE_NAME +
                            " WHERE " + VistoriaEntry.COLUMN_ID_AGENDAMENTO + " = " + agendamentoId +
                            ")";
                // The vistoria scope keeps the subquery form, but it selects only the given
                // vistoria id, so it matches the same rows as comparing COLUMN_ID_VISTORIA with
                // the id directly.
                Long vistoriaId = VistoriaContract.getIdVistoriaUri(uri);
                if (vistoriaId != null)
                    selection = AssinaturaEntry.COLUMN_ID_VISTORIA + " IN (" +
                            "SELECT " + VistoriaEntry._ID + " FROM " + VistoriaEntry.TABLE_NAME +
                            " WHERE " + VistoriaEntry._ID + " = " + vistoriaId +
                            ")";
                rowsDeleted = db.delete(AssinaturaEntry.TABLE_NAME, selection, selectionArgs);
                break;
            }
            case DANO: {
                rowsDeleted = db.delete(DanoEntry.TABLE_NAME, selection, selectionArgs);
                break;
            }
            case IMOVEL: {
                rowsDeleted = db.delete(ImovelEntry.TABLE_NAME, selection, selectionArgs);
                break;
            }
            case TIPO_VISTORIA: {
                rowsDeleted = db.delete(TipoVistoriaEntry.TABLE_NAME, selection, selectionArgs);
                break;
            }
            case EMPRESA_FILIAL: {
                rowsDeleted = db.delete(EmpresaFilialEntry.TABLE_NAME, selection, selectionArgs);
                break;
            }
            case EMAIL: {
                rowsDeleted = db.delete(EmailEntry.TABLE_NAME, selection, selectionArgs);
                break;
            }
            case CONTESTACAO: {
                rowsDeleted = db.delete(ContestacaoEntry.TABLE_NAME, selection, selectionArgs);
                break;
            }
            case ITEM_MODELO: {
                rowsDeleted = db.delete(ItemModeloEntry.TABLE_NAME, selection, selectionArgs);
                break;
            }
            case FOTO: {
                rowsDeleted = db.delete(FotoEntry.TABLE_NAME, selection, selectionArgs);
                break;
            }
            case EMPRESA: {
                rowsDeleted = db.delete(EmpresaEntry.TABLE_NAME, selection, selectionArgs);
                break;
            }
            case LOCALIZACAO: {
                rowsDeleted = db.delete(LocalizacaoEntry.TABLE_NAME, selection, selectionArgs);
                break;
            }
            case FOTO_GALERIA: {
                rowsDeleted = db.delete(FotoGaleriaEntry.TABLE_NAME, selection, selectionArgs);
                break;
            }

            default:
                // Only collection URIs and the vistoria per-id URI can be deleted. Any other
                // per-id URI throws.
                throw new UnsupportedOperationException("uri desconhecida: " + uri);
        }
        // Observers are woken only when something was removed. A delete that matches no rows sends
        // no notification, even for vistoria.
        if ( rowsDeleted != 0 ) {
            getContext().getContentResolver().notifyChange(uri, null);
            if (agendamentosUri != null)
                getContext().getContentResolver().notifyChange(agendamentosUri, null);
        }
        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Update has no URI scoping: the caller's selection goes straight to SQLite. A null
        // selection updates every row in the table, and per-id URIs are not accepted.
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        int rowsUpdated;
        // Set only for VISTORIA, because agendamento queries expose a vistoria column.
        Uri agendamentosUri = null;
        switch (match) {
            case ITEM:
                rowsUpdated = db.update(ItemEntry.TABLE_NAME, values, selection, selectionArgs);
                break;
            case USUARIO:
                rowsUpdated = db.update(UsuarioEntry.TABLE_NAME, values, selection, selectionArgs);
                break;
            case MATERIAL:
                rowsUpdated = db.update(MaterialEntry.TABLE_NAME, values, selection, selectionArgs);
                break;
            case AMBIENTE:
                rowsUpdated = db.update(AmbienteEntry.TABLE_NAME, values, selection, selectionArgs);
                break;
            case AMBIENTE_MODELO:
                rowsUpdated = db.update(AmbienteModeloEntry.TABLE_NAME, values, selection, selectionArgs);
                break;
            case ITEM_AMBIENTE_MODELO:
                rowsUpdated = db.update(ItemAmbienteModeloEntry.TABLE_NAME, values, selection, selectionArgs);
                break;
            case AGENDAMENTO:
                rowsUpdated = db.update(AgendamentoEntry.TABLE_NAME, values, selection, selectionArgs);
                break;
            case VISTORIA:
                // Updating a vistoria, for example its concluido flag, changes the rows that
                // AgendamentoEntry.CONTENT_URI listings show, so that URI is notified too.
                agendamentosUri = AgendamentoEntry.CONTENT_URI;
                rowsUpdated = db.update(VistoriaEntry.TABLE_NAME, values, selection, selectionArgs);
                break;
            case AMBIENTE_VISTORIA:
                rowsUpdated = db.update(AmbienteVistoriaEntry.TABLE_NAME, values, selection, selectionArgs);
                break;
            case ITEM_AMBIENTE:
                rowsUpdated = db.update(ItemAmbienteEntry.TABLE_NAME, values, selection, selectionArgs);
                break;
            case FOTO_ENVIADA:
                rowsUpdated = db.update(FotoEnviadaEntry.TABLE_NAME, values, selection, selectionArgs);
                break;
            case COR:
                rowsUpdated = db.update(CorEntry.TABLE_NAME, values, selection, selectionArgs);
                break;
            case PINTURA:
                rowsUpdated = db.update(PinturaEntry.TABLE_NAME, values, selection, selectionArgs);
                break;
            case STATUS:
                rowsUpdated = db.update(StatusEntry.TABLE_NAME, values, selection, selectionArgs);
                break;
            case ACESSORIO:
                rowsUpdated = db.update(AcessorioEntry.TABLE_NAME, values, selection, selectionArgs);
                break;
            case MOBILIA:
                rowsUpdated = db.update(MobiliaEntry.TABLE_NAME, values, selection, selectionArgs);
                break;
            case DANO_AMBIENTE:
                rowsUpdated = db.update(DanoAmbienteEntry.TABLE_NAME, values, selection, selectionArgs);
                break;
            case TIPO_ASSINATURA:
                rowsUpdated = db.update(TipoAssinaturaEntry.TABLE_NAME, values, selection, selectionArgs);
                break;
            case ASSINATURA:
                rowsUpdated = db.update(AssinaturaEntry.TABLE_NAME, values, selection, selectionArgs);
                break;
            case DANO:
                rowsUpdated = db.update(DanoEntry.TABLE_NAME, values, selection, selectionArgs);
                break;
            case IMOVEL:
                rowsUpdated = db.update(ImovelEntry.TABLE_NAME, values, selection, selectionArgs);
                break;
            case TIPO_VISTORIA:
                rowsUpdated = db.update(TipoVistoriaEntry.TABLE_NAME, values, selection, selectionArgs);
                break;
            case EMPRESA_FILIAL:
                rowsUpdated = db.update(EmpresaFilialEntry.TABLE_NAME, values, selection, selectionArgs);
                break;
            case EMAIL:
                rowsUpdated = db.update(EmailEntry.TABLE_NAME, values, selection, selectionArgs);
                break;
            case CONTESTACAO:
                rowsUpdated = db.update(ContestacaoEntry.TABLE_NAME, values, selection, selectionArgs);
                break;
            case ITEM_MODELO:
                rowsUpdated = db.update(ItemModeloEntry.TABLE_NAME, values, selection, selectionArgs);
                break;
            case FOTO:
                rowsUpdated = db.update(FotoEntry.TABLE_NAME, values, selection, selectionArgs);
                break;
            case EMPRESA:
                rowsUpdated = db.update(EmpresaEntry.TABLE_NAME, values, selection, selectionArgs);
                break;
            case LOCALIZACAO:
                rowsUpdated = db.update(LocalizacaoEntry.TABLE_NAME, values, selection, selectionArgs);
                break;
            case FOTO_GALERIA:
                rowsUpdated = db.update(FotoGaleriaEntry.TABLE_NAME, values, selection, selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("uri desconhecida: " + uri);
        }
        // Same rule as delete: notifications are sent only when at least one row changed.
        if (rowsUpdated != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
            if (agendamentosUri != null)
                getContext().getContentResolver().notifyChange(agendamentosUri, null);
        }
        return rowsUpdated;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Each table code passes its table name to bulkInsertSimple, which runs every row in one
        // transaction. No URI-based scoping applies here.
        final int match = sUriMatcher.match(uri);
        int rowUpdated;
        switch (match) {
            case ITEM:
                rowUpdated = bulkInsertSimple(ItemEntry.TABLE_NAME, values);
                break;
            case USUARIO:
                rowUpdated = bulkInsertSimple(UsuarioEntry.TABLE_NAME, values);
                break;
            case MATERIAL:
                rowUpdated = bulkInsertSimple(MaterialEntry.TABLE_NAME, values);
                break;
            case AMBIENTE:
                rowUpdated = bulkInsertSimple(AmbienteEntry.TABLE_NAME, values);
                break;
            case AMBIENTE_MODELO:
                rowUpdated = bulkInsertSimple(AmbienteModeloEntry.TABLE_NAME, values);
                break;
            case ITEM_AMBIENTE_MODELO:
                rowUpdated = bulkInsertSimple(ItemAmbienteModeloEntry.TABLE_NAME, values);
                break;
            case AGENDAMENTO:
                rowUpdated = bulkInsertSimple(AgendamentoEntry.TABLE_NAME, values);
                break;
            case VISTORIA:
                rowUpdated = bulkInsertSimple(VistoriaEntry.TABLE_NAME, values);
                break;
            case AMBIENTE_VISTORIA:
                rowUpdated = bulkInsertSimple(AmbienteVistoriaEntry.TABLE_NAME, values);
                break;
            case ITEM_AMBIENTE:
                rowUpdated = bulkInsertSimple(ItemAmbienteEntry.TABLE_NAME, values);
                break;
            case FOTO_ENVIADA:
                rowUpdated = bulkInsertSimple(FotoEnviadaEntry.TABLE_NAME, values);
                break;
            case COR:
                rowUpdated = bulkInsertSimple(CorEntry.TABLE_NAME, values);
                break;
            case PINTURA:
                rowUpdated = bulkInsertSimple(PinturaEntry.TABLE_NAME, values);
                break;
            case STATUS:
                rowUpdated = bulkInsertSimple(StatusEntry.TABLE_NAME, values);
                break;
            case ACESSORIO:
                rowUpdated = bulkInsertSimple(AcessorioEntry.TABLE_NAME, values);
                break;
            case MOBILIA:
                rowUpdated = bulkInsertSimple(MobiliaEntry.TABLE_NAME, values);
                break;
            case DANO_AMBIENTE:
                rowUpdated = bulkInsertSimple(DanoAmbienteEntry.TABLE_NAME, values);
                break;
            case TIPO_ASSINATURA:
                rowUpdated = bulkInsertSimple(TipoAssinaturaEntry.TABLE_NAME, values);
                break;
            case ASSINATURA:
                rowUpdated = bulkInsertSimple(AssinaturaEntry.TABLE_NAME, values);
                break;
            case DANO:
                rowUpdated = bulkInsertSimple(DanoEntry.TABLE_NAME, values);
                break;
            case TIPO_VISTORIA:
                rowUpdated = bulkInsertSimple(TipoVistoriaEntry.TABLE_NAME, values);
                break;
            case EMPRESA_FILIAL:
                rowUpdated = bulkInsertSimple(EmpresaFilialEntry.TABLE_NAME, values);
                break;
            case EMAIL:
                rowUpdated = bulkInsertSimple(EmailEntry.TABLE_NAME, values);
                break;
            case CONTESTACAO:
                rowUpdated = bulkInsertSimple(ContestacaoEntry.TABLE_NAME, values);
                break;
            case ITEM_MODELO:
                rowUpdated = bulkInsertSimple(ItemModeloEntry.TABLE_NAME, values);
                break;
            case FOTO:
                rowUpdated = bulkInsertSimple(FotoEntry.TABLE_NAME, values);
                break;
            case EMPRESA:
                rowUpdated = bulkInsertSimple(EmpresaEntry.TABLE_NAME, values);
                break;
            case LOCALIZACAO:
                rowUpdated = bulkInsertSimple(LocalizacaoEntry.TABLE_NAME, values);
                break;
            case FOTO_GALERIA:
                rowUpdated = bulkInsertSimple(FotoGaleriaEntry.TABLE_NAME, values);
                break;
            default:
                // Codes without a case here, such as IMOVEL, fall back to the base
                // ContentProvider.bulkInsert. That method calls this provider's insert once per
                // value, so each row is checked and notified one at a time and the first failure
                // throws.
                return super.bulkInsert(uri, values);
        }
        // Only the request URI is notified, and this happens even when no row was inserted.
        // Observers of AgendamentoEntry.CONTENT_URI are not notified by this path.
        getContext().getContentResolver().notifyChange(uri, null);

        return rowUpdated;
    }

    /**
     * Inserts every value into the named table inside one transaction and returns how many inserts
     * returned a row id. A failing row is counted out and skipped, and the rest still commit. An
     * empty array returns 0. The caller must pass a table name it controls, because the name goes
     * into the SQL. A direct call sends no change notification.
     */
    public int bulkInsertSimple(String tabela, ContentValues[] values) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int rowsInserted = 0;
        // One transaction for the whole batch avoids a separate commit per row. It also means no
        // other writer sees a half-inserted batch.
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                // SQLiteDatabase.insert returns -1 on a constraint or other SQL error instead of
                // throwing, so one bad row does not stop the loop or roll back the batch.
                long insertRow = db.insert(tabela, null, value);
                // Example: three values where the second breaks a constraint give ids, -1, id, so
                // the method returns 2 and commits two rows.
                if (insertRow != -1) rowsInserted++;
            }
            // Marks the batch for commit. If the loop threw first, for example on a null array,
            // this line is skipped and endTransaction rolls back.
            db.setTransactionSuccessful();
        } finally {
            // Runs on every path, so the transaction is always closed. It commits only when
            // setTransactionSuccessful was reached.
            db.endTransaction();
        }
        return rowsInserted;
    }

    @Override
    public void shutdown() {
        // Closes the helper's database connections before the base class shuts down. Any call made
        // after this would need the helper to reopen.
        mOpenHelper.close();
        super.shutdown();
    }

    /**
     * Maps each path under CONTENT_AUTHORITY to its code. In these patterns # accepts only a run
     * of digits, so a literal segment such as PATH_COMPLETO goes to its own code instead of a
     * per-id code.
     */
    static UriMatcher buildUriMatcher() {
        // URIs that match no pattern return NO_MATCH, and every switch in this class rejects that
        // value in its default branch.
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = CONTENT_AUTHORITY;

        // The raw SQL entry point: query runs the selection text of this URI as a full statement.
        matcher.addURI(authority, "nativa", NATIVE_QUERY);
        matcher.addURI(authority, PATH_ITEM, ITEM);
        // The per-id patterns used by query return rows for that id. insert, update and delete
        // throw on them, except the vistoria per-id pattern in delete.
        matcher.addURI(authority, PATH_ITEM + "/#", ITEM_POR_ID);
        matcher.addURI(authority, PATH_USUARIO, USUARIO);
        matcher.addURI(authority, PATH_USUARIO + "/#", USUARIO_POR_ID);
        matcher.addURI(authority, PATH_MATERIAL, MATERIAL);
        matcher.addURI(authority, PATH_MATERIAL + "/#", MATERIAL_POR_ID);
        matcher.addURI(authority, PATH_AMBIENTE, AMBIENTE);
        matcher.addURI(authority, PATH_AMBIENTE + "/#", AMBIENTE_POR_ID);
        matcher.addURI(authority, PATH_AMBIENTE_MODELO, AMBIENTE_MODELO);
        matcher.addURI(authority, PATH_AMBIENTE_MODELO + "/#", AMBIENTE_MODELO_POR_ID);
        matcher.addURI(authority, PATH_ITEM_AMBIENTE_MODELO, ITEM_AMBIENTE_MODELO);
        // Same shape as the other per-id patterns, but the number is an ambiente modelo id, as
        // query reads it.
        matcher.addURI(authority, PATH_ITEM_AMBIENTE_MODELO + "/#", ITEM_AMBIENTE_MODELO_POR_ID_AMBIENTE_MODELO);
        matcher.addURI(authority, PATH_AGENDAMENTO, AGENDAMENTO);
        matcher.addURI(authority, PATH_AGENDAMENTO + "/#", AGENDAMENTO_POR_ID);
        matcher.addURI(authority, PATH_VISTORIA, VISTORIA);
        matcher.addURI(authority, PATH_VISTORIA + "/#", VISTORIA_POR_ID);
        matcher.addURI(authority, PATH_AMBIENTE_VISTORIA, AMBIENTE_VISTORIA);
        matcher.addURI(authority, PATH_AMBIENTE_VISTORIA + "/#", AMBIENTE_VISTORIA_POR_ID);
        // Registered next to the numeric pattern. Because # matches digits only, the literal
        // segment still selects the joined variant.
        matcher.addURI(authority, PATH_AMBIENTE_VISTORIA + "/" + PATH_COMPLETO, AMBIENTE_VISTORIA_COMPLETO);
        matcher.addURI(authority, PATH_ITEM_AMBIENTE, ITEM_AMBIENTE);
        matcher.addURI(authority, PATH_ITEM_AMBIENTE + "/" + PATH_COMPLETO, ITEM_AMBIENTE_COMPLETO);
        matcher.addURI(authority, PATH_ITEM_AMBIENTE + "/#", ITEM_AMBIENTE_POR_ID);
        // Two-level pattern: an item ambiente id followed by the PATH_COMPLETO segment.
        matcher.addURI(authority, PATH_ITEM_AMBIENTE + "/#/" + PATH_COMPLETO, ITEM_AMBIENTE_POR_ID_COMPLETO);
        matcher.addURI(authority, PATH_FOTO_ENVIADA, FOTO_ENVIADA);
        matcher.addURI(authority, PATH_COR, COR);
        matcher.addURI(authority, PATH_COR + "/#", COR_POR_ID);
        matcher.addURI(authority, PATH_PINTURA, PINTURA);
        matcher.addURI(authority, PATH_PINTURA + "/#", PINTURA_POR_ID);
        matcher.addURI(authority, PATH_STATUS, STATUS);
        matcher.addURI(authority, PATH_STATUS + "/#", STATUS_POR_ID);
        matcher.addURI(authority, PATH_ACESSORIO, ACESSORIO);
        matcher.addURI(authority, PATH_ACESSORIO + "/#", ACESSORIO_POR_ID);
        matcher.addURI(authority, PATH_MOBILIA, MOBILIA);
        matcher.addURI(authority, PATH_MOBILIA + "/#", MOBILIA_POR_ID);
        matcher.addURI(authority, PATH_DANO_AMBIENTE, DANO_AMBIENTE);
        matcher.addURI(authority, PATH_DANO_AMBIENTE + "/#", DANO_AMBIENTE_POR_ID);
        matcher.addURI(authority, PATH_TIPO_ASSINATURA, TIPO_ASSINATURA);
        matcher.addURI(authority, PATH_TIPO_ASSINATURA + "/#", TIPO_ASSINATURA_POR_ID);
        matcher.addURI(authority, PATH_ASSINATURA, ASSINATURA);
        matcher.addURI(authority, PATH_ASSINATURA + "/#", ASSINATURA_POR_ID);
        matcher.addURI(authority, PATH_DANO, DANO);
        matcher.addURI(authority, PATH_DANO + "/#", DANO_POR_ID);
        matcher.addURI(authority, PATH_IMOVEL, IMOVEL);
        matcher.addURI(authority, PATH_IMOVEL + "/#", IMOVEL_POR_ID);
        matcher.addURI(authority, PATH_TIPO_VISTORIA, TIPO_VISTORIA);
        matcher.addURI(authority, PATH_TIPO_VISTORIA + "/#", TIPO_VISTORIA_POR_ID);
        matcher.addURI(authority, PATH_EMPRESA_FILIAL, EMPRESA_FILIAL);
        matcher.addURI(authority, PATH_EMPRESA_FILIAL + "/#", EMPRESA_FILIAL_POR_ID);
        matcher.addURI(authority, PATH_EMAIL, EMAIL);
        matcher.addURI(authority, PATH_EMAIL + "/#", EMAIL_POR_ID);
        matcher.addURI(authority, PATH_CONTESTACAO, CONTESTACAO);
        matcher.addURI(authority, PATH_CONTESTACAO + "/#", CONTESTACAO_POR_ID);
        matcher.addURI(authority, PATH_ITEM_MODELO, ITEM_MODELO);
        // The joined template item list, registered beside the numeric per-id pattern, which
        // accepts only digits.
        matcher.addURI(authority, PATH_ITEM_MODELO + "/" + PATH_COMPLETO, ITEM_MODELO_COMPLETO);
        matcher.addURI(authority, PATH_ITEM_MODELO + "/#", ITEM_MODELO_POR_ID);
        matcher.addURI(authority, PATH_FOTO, FOTO);
        matcher.addURI(authority, PATH_FOTO + "/#", FOTO_POR_ID);
        matcher.addURI(authority, PATH_EMPRESA, EMPRESA);
        matcher.addURI(authority, PATH_EMPRESA + "/#", EMPRESA_POR_ID);
        matcher.addURI(authority, PATH_LOCALIZACAO, LOCALIZACAO);
        matcher.addURI(authority, PATH_LOCALIZACAO + "/#", LOCALIZACAO_POR_ID);
        matcher.addURI(authority, PATH_FOTO_GALERIA, FOTO_GALERIA);
        matcher.addURI(authority, PATH_FOTO_GALERIA + "/#", FOTO_GALERIA_POR_ID);

        return matcher;
    }
}
