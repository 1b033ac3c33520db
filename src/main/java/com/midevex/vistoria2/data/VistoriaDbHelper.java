/*
 * Creates and migrates the app's local SQLite database through Android's SQLiteOpenHelper. On a
 * fresh install onCreate builds the base tables and then hands off to onUpgrade, so new and
 * existing installs reach the same schema by running the same chain of migration steps. onUpgrade
 * enters a fall-through switch at the stored version and runs each later step in ascending order.
 * Each step is a private method holding the DDL, plus one data update, for exactly one version.
 * Steps rely on tables and columns made by earlier steps, so they must keep their order and run
 * once per database.
 */
package com.midevex.vistoria2.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The platform calls onCreate when the database file does not exist yet, and onUpgrade when its
 * stored version is below DATABASE_VERSION. It wraps the callback in a transaction and records the
 * new version only if the callback returns normally, so a failing statement rolls back the whole
 * chain and leaves the stored version as it was.
 */
public class VistoriaDbHelper extends SQLiteOpenHelper {

    /**
     * File name in the app's database directory; changing it makes the helper open a new, empty
     * database instead of migrating the existing one.
     */
    public static final String DATABASE_NAME = "vistoria.db";
    /**
     * Must equal the target of the last step in onUpgrade. Raising it to 33 needs a new "case 32:"
     * calling an atualizaVersao33, or the stored version would move to 33 with no schema change.
     */
    public static final int DATABASE_VERSION = 32;

    /**
     * A null cursor factory selects the default cursors; no file is opened until a database is
     * first requested from the helper.
     */
    public VistoriaDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Tables declared with AUTOINCREMENT never reuse a deleted _id. The others use a plain INTEGER
     * PRIMARY KEY, which aliases the rowid: callers may set _id themselves, and when they don't,
     * SQLite picks one above the current largest.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE usuario ( _id INTEGER PRIMARY KEY , nome TEXT , token TEXT , id_empresa INTEGER  ); ");
        db.execSQL("CREATE TABLE ambiente ( _id INTEGER PRIMARY KEY , descricao TEXT , id_empresa INTEGER , ativo INTEGER  ); ");
        db.execSQL("CREATE TABLE item ( _id INTEGER PRIMARY KEY , descricao TEXT , id_empresa INTEGER , ativo INTEGER  ); ");
        db.execSQL("CREATE TABLE material ( _id INTEGER PRIMARY KEY , descricao TEXT , id_empresa INTEGER , ativo INTEGER  ); ");
        db.execSQL("CREATE TABLE pintura ( _id INTEGER PRIMARY KEY , descricao TEXT , id_empresa INTEGER , ativo INTEGER  ); ");
        db.execSQL("CREATE TABLE cor ( _id INTEGER PRIMARY KEY , descricao TEXT , id_empresa INTEGER , ativo INTEGER  ); ");
        db.execSQL("CREATE TABLE status ( _id INTEGER PRIMARY KEY , descricao TEXT , id_empresa INTEGER , ativo INTEGER  ); ");
        db.execSQL("CREATE TABLE ambiente_modelo ( _id INTEGER PRIMARY KEY , nome TEXT , id_empresa INTEGER , ativo INTEGER  ); ");
        // This item_modelo has the pre-23 layout. Step 23 renames it to item_ambiente_modelo and
        // creates a new item_modelo with other columns, so queries must use the names as they
        // stand after the full chain.
        db.execSQL("CREATE TABLE item_modelo ( _id INTEGER PRIMARY KEY , qtd INTEGER , id_item INTEGER , outro_item TEXT , id_material INTEGER , outro_material TEXT , id_pintura INTEGER , outra_pintura TEXT , id_cor INTEGER , outra_cor TEXT , id_status INTEGER , complemento TEXT , is_subitem INTEGER , id_item_pai INTEGER , id_ambiente_modelo INTEGER , ordem INTEGER , ordem_filho INTEGER ,  FOREIGN KEY (id_ambiente_modelo) REFERENCES ambiente_modelo(_id),  FOREIGN KEY (id_item) REFERENCES item(_id),  FOREIGN KEY (id_material) REFERENCES material(_id),  FOREIGN KEY (id_pintura) REFERENCES pintura(_id),  FOREIGN KEY (id_cor) REFERENCES cor(_id),  FOREIGN KEY (id_status) REFERENCES status(_id),  FOREIGN KEY (id_item_pai) REFERENCES item_ambiente_modelo(_id) ); ");
        db.execSQL("CREATE TABLE agendamento ( _id INTEGER PRIMARY KEY , id_empresa INTEGER , endereco TEXT , data_inicio TEXT , data_fim TEXT , data_alteracao TEXT , id_vistoriador INTEGER , id_imovel INTEGER , nome_contato TEXT , tel_contato TEXT , observacao TEXT , solicitante TEXT , status TEXT , cor TEXT , data_sinc TEXT , tipo_vistoria TEXT ,  FOREIGN KEY (id_vistoriador) REFERENCES usuario(_id) ); ");
        // Only the base columns are here. Later steps widen vistoria: faxinado at 5, avulsa,
        // id_imovel_local and id_tipo_vistoria at 10, the meter situation columns at 12,
        // id_empresa_filial at 13 and id_empresa_vistoria at 27.
        db.execSQL("CREATE TABLE vistoria ( _id INTEGER PRIMARY KEY  AUTOINCREMENT , endereco TEXT , id_imovel INTEGER , data TEXT , id_mobile TEXT , id_web INTEGER , id_vistoriador INTEGER , obs TEXT , obs_interna TEXT , medidor_energia TEXT , leitura_energia TEXT , medidor_agua TEXT , leitura_agua TEXT , medidor_agua_quente TEXT , leitura_agua_quente TEXT , medidor_gas TEXT , leitura_gas TEXT , locatario TEXT , tipo_vistoria TEXT , chaves TEXT , cabecalho TEXT , enviando INTEGER , concluido INTEGER , cor TEXT , comparacao INTEGER , id_empresa INTEGER , id_agendamento INTEGER ,  FOREIGN KEY (id_agendamento) REFERENCES agendamento(_id),  FOREIGN KEY (id_vistoriador) REFERENCES usuario(_id) ); ");
        db.execSQL("CREATE TABLE ambiente_vistoria ( _id INTEGER PRIMARY KEY  AUTOINCREMENT , id_ambiente INTEGER , outro_ambiente TEXT , complemento TEXT , cod_comparativo TEXT , id_vistoria INTEGER , cor TEXT , id_mobile TEXT ,  FOREIGN KEY (id_ambiente) REFERENCES ambiente(_id),  FOREIGN KEY (id_vistoria) REFERENCES vistoria(_id) ); ");
        // id_item_pai is a key back into item_ambiente itself, so a row can name another row of
        // the same table.
        db.execSQL("CREATE TABLE item_ambiente ( _id INTEGER PRIMARY KEY  AUTOINCREMENT , qtd INTEGER , id_item INTEGER , outro_item TEXT , id_material INTEGER , outro_material TEXT , id_pintura INTEGER , outra_pintura TEXT , id_cor INTEGER , outra_cor TEXT , id_status INTEGER , complemento TEXT , is_subitem INTEGER , id_item_pai INTEGER , id_ambiente_vistoria INTEGER , cor TEXT , cod_comparativo TEXT , id_mobile INTEGER ,  FOREIGN KEY (id_ambiente_vistoria) REFERENCES ambiente_vistoria(_id),  FOREIGN KEY (id_item) REFERENCES item(_id),  FOREIGN KEY (id_material) REFERENCES material(_id),  FOREIGN KEY (id_pintura) REFERENCES pintura(_id),  FOREIGN KEY (id_cor) REFERENCES cor(_id),  FOREIGN KEY (id_status) REFERENCES status(_id),  FOREIGN KEY (id_item_pai) REFERENCES item_ambiente(_id) ); ");
        db.execSQL("CREATE TABLE acessorio ( _id INTEGER PRIMARY KEY  AUTOINCREMENT , descricao TEXT , cod_comparativo TEXT , quantidade INTEGER , id_ambiente_vistoria INTEGER ,  FOREIGN KEY (id_ambiente_vistoria) REFERENCES ambiente_vistoria(_id) ); ");
        db.execSQL("CREATE TABLE mobilia ( _id INTEGER PRIMARY KEY  AUTOINCREMENT , descricao TEXT , cod_comparativo TEXT , quantidade INTEGER , id_ambiente_vistoria INTEGER ,  FOREIGN KEY (id_ambiente_vistoria) REFERENCES ambiente_vistoria(_id) ); ");
        // atualizaVersao2 runs this same statement, but onCreate enters the chain at case 2, so on
        // a new database foto_enviada is created only here.
        db.execSQL("CREATE TABLE foto_enviada ( _id INTEGER PRIMARY KEY  AUTOINCREMENT , id_ambiente_mobile TEXT , nome_foto TEXT  ); ");
        // The base schema matches version 2; apply the remaining migrations on top of it
        onUpgrade(db, 2, 2);
    }

    /**
     * newVersion is never read: whatever the target, the switch runs from oldVersion's step
     * through atualizaVersao32. An oldVersion of 0, or 32 and above, matches no case and changes
     * nothing. Example: a database stored at 29 enters at case 29 and runs steps 30, 31 and 32.
     * That creates localizacao and foto_galeria and adds item_modelo.ativo.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Cases fall through so every migration after oldVersion runs in order
        switch (oldVersion) {
            case 1:
                atualizaVersao2(db);
            case 2:
                atualizaVersao3(db);
            case 3:
                atualizaVersao4(db);
            case 4:
                atualizaVersao5(db);
            case 5:
                atualizaVersao6(db);
            case 6:
                atualizaVersao7(db);
            case 7:
                atualizaVersao8(db);
            case 8:
                atualizaVersao9(db);
            case 9:
                atualizaVersao10(db);
            case 10:
                atualizaVersao11(db);
            case 11:
                atualizaVersao12(db);
            case 12:
                atualizaVersao13(db);
            case 13:
                atualizaVersao14(db);
            case 14:
                atualizaVersao15(db);
            case 15:
                atualizaVersao16(db);
            case 16:
                atualizaVersao17(db);
            case 17:
                atualizaVersao18(db);
            case 18:
                atualizaVersao19(db);
            case 19:
                atualizaVersao20(db);
            case 20:
                atualizaVersao21(db);
            case 21:
                atualizaVersao22(db);
            case 22:
                atualizaVersao23(db);
            case 23:
                atualizaVersao24(db);
            case 24:
                atualizaVersao25(db);
            case 25:
                atualizaVersao26(db);
            case 26:
                atualizaVersao27(db);
            case 27:
                atualizaVersao28(db);
            case 28:
                atualizaVersao29(db);
            case 29:
                atualizaVersao30(db);
            case 30:
                atualizaVersao31(db);
            // Last case. A new migration goes below it as another case without a break, together
            // with a higher DATABASE_VERSION.
            case 31:
                atualizaVersao32(db);
        }
    }

    /**
     * DROP then CREATE leaves foto_enviada empty, so rows stored at version 1 are discarded. The
     * DROP raises an error if the table is missing.
     */
    private void atualizaVersao2(SQLiteDatabase db) {
        db.execSQL("DROP TABLE foto_enviada");
        db.execSQL("CREATE TABLE foto_enviada ( _id INTEGER PRIMARY KEY  AUTOINCREMENT , id_ambiente_mobile TEXT , nome_foto TEXT  ); ");
    }

    /**
     * Steps 18 (responsavel) and 25 (codigo) add columns to this table, so this step must run
     * before them.
     */
    private void atualizaVersao3(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE dano_ambiente ( _id INTEGER PRIMARY KEY  AUTOINCREMENT , descricao TEXT , observacao TEXT , valor INTEGER , id_ambiente_vistoria INTEGER ,  FOREIGN KEY (id_ambiente_vistoria) REFERENCES ambiente_vistoria(_id) ); ");
    }

    /**
     * assinatura later also gains a text tipo_assinatura column at step 27, next to this
     * id_tipo_assinatura key.
     */
    private void atualizaVersao4(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tipo_assinatura ( _id INTEGER PRIMARY KEY , descricao TEXT , id_empresa INTEGER , ativo INTEGER  ); ");
        // The id_vistoria key references the signature's vistoria.
        db.execSQL("CREATE TABLE assinatura ( _id INTEGER PRIMARY KEY  AUTOINCREMENT , id_tipo_assinatura INTEGER , descricao TEXT , id_vistoria INTEGER , id_mobile TEXT ,  FOREIGN KEY (id_tipo_assinatura) REFERENCES tipo_assinatura(_id),  FOREIGN KEY (id_vistoria) REFERENCES vistoria(_id) ); ");
    }

    /**
     * ADD COLUMN with no default leaves faxinado NULL in existing vistoria rows. SQLite rejects
     * adding a column that already exists, so this and every other ADD COLUMN step throws if run
     * twice on the same database.
     */
    private void atualizaVersao5(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE vistoria ADD COLUMN faxinado INTEGER ");
    }

    private void atualizaVersao6(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE dano ( _id INTEGER PRIMARY KEY , descricao TEXT , valor INTEGER , id_empresa INTEGER , ativo INTEGER  ); ");
    }

    private void atualizaVersao7(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE imovel ( _id INTEGER PRIMARY KEY , endereco TEXT , numero TEXT , complemento TEXT , bairro TEXT , cidade TEXT , uf TEXT , cep TEXT , tipo_imovel TEXT  ); ");
    }

    private void atualizaVersao8(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tipo_vistoria ( _id INTEGER PRIMARY KEY , descricao TEXT , id_empresa INTEGER , ativo INTEGER  ); ");
    }

    private void atualizaVersao9(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE agendamento ADD COLUMN avulsa INTEGER ");
    }

    /**
     * Three statements in one step. If a later one fails, the helper's transaction also undoes the
     * earlier ones and the rest of the chain.
     */
    private void atualizaVersao10(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE vistoria ADD COLUMN avulsa INTEGER ");
        db.execSQL("ALTER TABLE vistoria ADD COLUMN id_imovel_local INTEGER ");
        db.execSQL("ALTER TABLE vistoria ADD COLUMN id_tipo_vistoria INTEGER ");
    }

    private void atualizaVersao11(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE imovel ADD COLUMN cod_mobile TEXT ");
    }

    /**
     * Adds a second energy meter and reading pair, plus one situacao column for each meter; all
     * are TEXT, like the existing medidor and leitura columns.
     */
    private void atualizaVersao12(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE vistoria ADD COLUMN medidor_energia_2 TEXT ");
        db.execSQL("ALTER TABLE vistoria ADD COLUMN leitura_energia_2 TEXT ");
        db.execSQL("ALTER TABLE vistoria ADD COLUMN situacao_agua TEXT ");
        db.execSQL("ALTER TABLE vistoria ADD COLUMN situacao_agua_quente TEXT ");
        db.execSQL("ALTER TABLE vistoria ADD COLUMN situacao_energia TEXT ");
        db.execSQL("ALTER TABLE vistoria ADD COLUMN situacao_energia_2 TEXT ");
        db.execSQL("ALTER TABLE vistoria ADD COLUMN situacao_gas TEXT ");
    }

    private void atualizaVersao13(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE agendamento ADD COLUMN id_empresa_filial INTEGER ");
        db.execSQL("ALTER TABLE vistoria ADD COLUMN id_empresa_filial INTEGER ");
        db.execSQL("CREATE TABLE empresa_filial ( _id INTEGER PRIMARY KEY , descricao TEXT , id_empresa INTEGER , ativo INTEGER  ); ");
    }

    /**
     * item_ambiente, acessorio and mobilia get situacao_checklist here, while ambiente_vistoria
     * only gets its own at step 15.
     */
    private void atualizaVersao14(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE agendamento ADD COLUMN checklist INTEGER ");
        db.execSQL("ALTER TABLE item_ambiente ADD COLUMN situacao_checklist INTEGER ");
        db.execSQL("ALTER TABLE acessorio ADD COLUMN situacao_checklist INTEGER ");
        db.execSQL("ALTER TABLE mobilia ADD COLUMN situacao_checklist INTEGER ");
    }

    private void atualizaVersao15(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE ambiente_vistoria ADD COLUMN situacao_checklist INTEGER ");
    }

    private void atualizaVersao16(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE email ( _id INTEGER PRIMARY KEY , email TEXT , id_agendamento INTEGER ,  FOREIGN KEY (id_agendamento) REFERENCES agendamento(_id) ); ");
    }

    private void atualizaVersao17(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE usuario ADD COLUMN nome_empresa TEXT ");
    }

    /**
     * Needs dano_ambiente from step 3.
     */
    private void atualizaVersao18(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE dano_ambiente ADD COLUMN responsavel TEXT ");
    }

    /**
     * Adds ordem to ambiente_vistoria, item_ambiente, acessorio and mobilia, but not to
     * dano_ambiente. Existing rows get NULL, which SQLite sorts first in ascending order.
     */
    private void atualizaVersao19(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE ambiente_vistoria ADD COLUMN ordem INTEGER ");
        db.execSQL("ALTER TABLE item_ambiente ADD COLUMN ordem INTEGER ");
        db.execSQL("ALTER TABLE acessorio ADD COLUMN ordem INTEGER ");
        db.execSQL("ALTER TABLE mobilia ADD COLUMN ordem INTEGER ");
    }

    private void atualizaVersao20(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE usuario ADD COLUMN situacao_empresa TEXT ");
    }

    /**
     * Needs email from step 16; step 26 adds conteudo to the same table.
     */
    private void atualizaVersao21(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE email ADD COLUMN responsavel TEXT ");
    }

    private void atualizaVersao22(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE contestacao ( _id INTEGER PRIMARY KEY  AUTOINCREMENT , id_vistoria INTEGER , id_ambiente_vistoria INTEGER , nome_ambiente_vistoria TEXT , codigoComparacaoAmbienteVistoria TEXT , id_item_ambiente INTEGER , id_mobilia INTEGER , id_acessorio INTEGER , descricao TEXT , nome TEXT , tipo TEXT , comentario TEXT , rejeitado INTEGER ,  FOREIGN KEY (id_vistoria) REFERENCES vistoria(_id),  FOREIGN KEY (id_item_ambiente) REFERENCES item_ambiente(_id),  FOREIGN KEY (id_mobilia) REFERENCES mobilia(_id),  FOREIGN KEY (id_acessorio) REFERENCES acessorio(_id) ); ");
    }

    /**
     * The old rows and columns stay under item_ambiente_modelo, and the freed name is reused. The
     * rename must come first, or the CREATE fails because item_modelo still exists.
     */
    private void atualizaVersao23(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE item_modelo RENAME TO item_ambiente_modelo");
        // Unlike the renamed table, this layout stores item, material, pintura and cor as TEXT.
        // Its only key is id_estado into status.
        db.execSQL("CREATE TABLE item_modelo ( _id INTEGER PRIMARY KEY , item TEXT , material TEXT , pintura TEXT , cor TEXT , complemento TEXT , id_estado INTEGER , quantidade INTEGER , ordem INTEGER ,  FOREIGN KEY (id_estado) REFERENCES status(_id) ); ");
    }

    private void atualizaVersao24(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE foto ( _id INTEGER PRIMARY KEY , id_ambiente_vistoria INTEGER , id_vistoria_sistema INTEGER , codigo_comparacao TEXT , chave TEXT , tipo TEXT ,  FOREIGN KEY (id_ambiente_vistoria) REFERENCES ambiente_vistoria(_id) ); ");
    }

    private void atualizaVersao25(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE dano_ambiente ADD COLUMN codigo TEXT ");
    }

    private void atualizaVersao26(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE email ADD COLUMN conteudo TEXT ");
    }

    /**
     * Alters both item_modelo and item_ambiente_modelo, so it depends on the split made at step
     * 23; it also needs assinatura from step 4. usuario gets empresa_vistoria here, and empresa
     * holds nome, situacao_empresa and empresa_vistoria fields like those usuario gained at steps
     * 17, 20 and now.
     */
    private void atualizaVersao27(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE item_ambiente ADD COLUMN estado TEXT ");
        db.execSQL("ALTER TABLE item_modelo ADD COLUMN estado TEXT ");
        db.execSQL("ALTER TABLE item_ambiente_modelo ADD COLUMN estado TEXT ");
        db.execSQL("ALTER TABLE assinatura ADD COLUMN tipo_assinatura TEXT ");
        db.execSQL("ALTER TABLE usuario ADD COLUMN empresa_vistoria INTEGER ");
        db.execSQL("ALTER TABLE vistoria ADD COLUMN id_empresa_vistoria INTEGER ");
        db.execSQL("ALTER TABLE agendamento ADD COLUMN id_empresa_vistoria INTEGER ");
        db.execSQL("CREATE TABLE empresa ( _id INTEGER PRIMARY KEY , nome TEXT , nome_compartilhamento TEXT , permite_vistoria_avulsa INTEGER , empresa_vistoria INTEGER , situacao_empresa TEXT , data_sincronizacao TEXT  ); ");
    }

    /**
     * Adds estado_cor to the same three item tables that step 27 gave estado, and a cor column to
     * status.
     */
    private void atualizaVersao28(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE status ADD COLUMN cor TEXT ");
        db.execSQL("ALTER TABLE item_ambiente ADD COLUMN estado_cor TEXT ");
        db.execSQL("ALTER TABLE item_modelo ADD COLUMN estado_cor TEXT ");
        db.execSQL("ALTER TABLE item_ambiente_modelo ADD COLUMN estado_cor TEXT ");
    }

    /**
     * Needs imovel from step 7.
     */
    private void atualizaVersao29(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE imovel ADD COLUMN metragem INTEGER ");
    }

    /**
     * lat and long are TEXT, so a numeric comparison on them needs a cast in the query.
     */
    private void atualizaVersao30(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE localizacao ( _id INTEGER PRIMARY KEY , id_vistoria INTEGER , data_sincronizacao TEXT , lat TEXT , long TEXT ,  FOREIGN KEY (id_vistoria) REFERENCES vistoria(_id) ); ");
    }

    private void atualizaVersao31(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE foto_galeria ( _id INTEGER PRIMARY KEY , id_ambiente_vistoria INTEGER , id_vistoria INTEGER , nome TEXT , tipo TEXT , enviada INTEGER , ordem INTEGER , data TEXT ,  FOREIGN KEY (id_ambiente_vistoria) REFERENCES ambiente_vistoria(_id) ); ");
    }

    /**
     * ADD COLUMN leaves ativo NULL, so the UPDATE sets every row present at upgrade time to 1.
     * Rows inserted afterwards stay NULL unless the insert sets ativo. On a fresh install
     * item_modelo is empty at this point, so the UPDATE changes nothing.
     */
    private void atualizaVersao32(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE item_modelo ADD COLUMN ativo INTEGER ");
        db.execSQL("UPDATE item_modelo SET ativo = 1");
    }
}
