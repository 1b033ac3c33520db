/*
 * Builds SQL schema statements as string constants for a local database, in the syntax SQLite
 * accepts. They include CREATE TABLE statements for the lookup, scheduling, inspection, signature
 * and photo tables, plus ALTER TABLE, UPDATE and DROP statements that change that schema later.
 * Each public constant joins the private fragments at the top with table and column names, so
 * every statement follows one spacing and separator pattern. The class only produces text, and
 * callers run it. ALTER and UPDATE statements need their tables and columns to exist first. No
 * CREATE or ADD COLUMN carries IF NOT EXISTS, so running one twice on the same database fails.
 */
package com.midevex.vistoria2.data;

/**
 * Every member is a static final String built only from literals and other such constants, so Java
 * treats each as a compile-time constant and copies its text into the classes that use it. A
 * change here reaches those callers only when they are recompiled too. The order of declarations
 * here sets no order of execution.
 */
public class VistoriaQuerie {

    private static final String CREATE_TABE = "CREATE TABLE ";
    /**
     * Carries its own type, so "_id" + PRIMARY_KEY yields "_id INTEGER PRIMARY KEY " without
     * adding INT. In SQLite such a column becomes the row id and receives a value when an insert
     * leaves it null.
     */
    private static final String PRIMARY_KEY = " INTEGER PRIMARY KEY ";
    private static final String INT = " INTEGER ";
    /**
     * Appended only right after PRIMARY_KEY. Under SQLite it keeps the ids of deleted rows from
     * being handed out again. Tables built without it may reuse the largest id once that row is
     * deleted.
     */
    private static final String AUTOINCREMENT = " AUTOINCREMENT ";
    /**
     * Followed by a table name and then ADD_COLUMN or RENAME. For example, ALTER_TABE + "vistoria"
     * + ADD_COLUMN + "faxinado" + INT gives "ALTER TABLE vistoria ADD COLUMN faxinado INTEGER ".
     */
    private static final String ALTER_TABE = "ALTER TABLE ";
    private static final String UPDATE = "UPDATE ";
    private static final String ADD_COLUMN = " ADD COLUMN ";
    private static final String DROP_TABE = "DROP TABLE ";
    private static final String RENAME = " RENAME TO ";
    /**
     * Goes between column definitions and between constraints. The last entry of each CREATE
     * statement is left without it, because a comma right before the closing " ); " would make the
     * statement fail to parse.
     */
    private static final String VIRGULA = ", ";
    private static final String TEXT = " TEXT ";
    private static final String REAL = " REAL ";
    /**
     * Opens the parenthesis that REFERENCES closes. FOREIGN_KEY + "id_agendamento" + REFERENCES +
     * "agendamento(_id)" reads " FOREIGN KEY (id_agendamento) REFERENCES agendamento(_id)", and
     * the parent column keeps its own parentheses inside the name string.
     */
    private static final String FOREIGN_KEY = " FOREIGN KEY (";
    private static final String REFERENCES = ") REFERENCES ";

    //Criação das tabelas
    public static final String CREATE_USUARIO = CREATE_TABE + "usuario ( "
            + "_id" + PRIMARY_KEY + VIRGULA
            + "nome" + TEXT + VIRGULA
            + "token" + TEXT + VIRGULA
            + "id_empresa" + INT
            + " ); ";


    /**
     * Lookup table with the shape shared by material, pintura, cor, status, tipo_vistoria,
     * tipo_assinatura, empresa_filial and item: an id, a descricao, the owning id_empresa and an
     * integer ativo. None of these declares a foreign key.
     */
    public static final String CREATE_AMBIENTE = CREATE_TABE + "ambiente ( "
            + "_id" + PRIMARY_KEY + VIRGULA
            + "descricao" + TEXT + VIRGULA
            + "id_empresa" + INT + VIRGULA
            + "ativo" + INT
            + " ); ";

    /**
     * Same lookup shape. item_ambiente and the item template table point their id_material column
     * at this table's _id.
     */
    public static final String CREATE_MATERIAL = CREATE_TABE + "material ( "
            + "_id" + PRIMARY_KEY + VIRGULA
            + "descricao" + TEXT + VIRGULA
            + "id_empresa" + INT + VIRGULA
            + "ativo" + INT
            + " ); ";

    /**
     * Same lookup shape, and the parent of the id_pintura columns in item_ambiente and the item
     * template table.
     */
    public static final String CREATE_PINTURA = CREATE_TABE + "pintura ( "
            + "_id" + PRIMARY_KEY + VIRGULA
            + "descricao" + TEXT + VIRGULA
            + "id_empresa" + INT + VIRGULA
            + "ativo" + INT
            + " ); ";

    /**
     * Same lookup shape, and the parent of the id_cor columns. Several other tables also keep a
     * separate text column named cor that does not refer here.
     */
    public static final String CREATE_COR = CREATE_TABE + "cor ( "
            + "_id" + PRIMARY_KEY + VIRGULA
            + "descricao" + TEXT + VIRGULA
            + "id_empresa" + INT + VIRGULA
            + "ativo" + INT
            + " ); ";

    /**
     * Target of item_modelo.id_estado and of every id_status column. ADD_COLUMN_ESTADO_COR later
     * gives it a text cor column, and existing rows get NULL there.
     */
    public static final String CREATE_STATUS = CREATE_TABE + "status ( "
            + "_id" + PRIMARY_KEY + VIRGULA
            + "descricao" + TEXT + VIRGULA
            + "id_empresa" + INT + VIRGULA
            + "ativo" + INT
            + " ); ";

    /**
     * Same lookup shape. No statement here references it by foreign key; vistoria and agendamento
     * store tipo_vistoria as text, and vistoria later gains an integer id_tipo_vistoria.
     */
    public static final String CREATE_TIPO_VISTORIA = CREATE_TABE + "tipo_vistoria ( "
            + "_id" + PRIMARY_KEY + VIRGULA
            + "descricao" + TEXT + VIRGULA
            + "id_empresa" + INT + VIRGULA
            + "ativo" + INT
            + " ); ";

    /**
     * Parent of assinatura.id_tipo_assinatura. When SQLite enforces foreign keys, a row must exist
     * here before a signature row that names its id is inserted.
     */
    public static final String CREATE_TIPO_ASSINATURA = CREATE_TABE + "tipo_assinatura ( "
            + "_id" + PRIMARY_KEY + VIRGULA
            + "descricao" + TEXT + VIRGULA
            + "id_empresa" + INT + VIRGULA
            + "ativo" + INT
            + " ); ";

    /**
     * Adds an INTEGER valor between descricao and id_empresa. The dano_ambiente rows carry their
     * own descricao and valor and hold no reference to this table.
     */
    public static final String CREATE_DANO = CREATE_TABE + "dano ( "
            + "_id" + PRIMARY_KEY + VIRGULA
            + "descricao" + TEXT + VIRGULA
            + "valor" + INT + VIRGULA
            + "id_empresa" + INT + VIRGULA
            + "ativo" + INT
            + " ); ";

    /**
     * Same lookup shape. agendamento and vistoria later gain an integer id_empresa_filial column
     * with no foreign key clause, so nothing checks that it matches a row here.
     */
    public static final String CREATE_EMPRESA_FILIAL = CREATE_TABE + "empresa_filial ( "
            + "_id" + PRIMARY_KEY + VIRGULA
            + "descricao" + TEXT + VIRGULA
            + "id_empresa" + INT + VIRGULA
            + "ativo" + INT
            + " ); ";

    /**
     * Has no ativo column. situacao_empresa and data_sincronizacao are TEXT, so any date is kept
     * as a string whose format the writers choose. VistoriaQuerie.TEXT is the same constant as
     * TEXT.
     */
    public static final String CREATE_EMPRESA = CREATE_TABE + "empresa ( "
            + "_id" + PRIMARY_KEY + VIRGULA
            + "nome" + TEXT + VIRGULA
            + "nome_compartilhamento" + TEXT + VIRGULA
            + "permite_vistoria_avulsa" + INT + VIRGULA
            + "empresa_vistoria" + INT + VIRGULA
            + "situacao_empresa" + VistoriaQuerie.TEXT  + VIRGULA
            + "data_sincronizacao" + VistoriaQuerie.TEXT
            + " ); ";


    /**
     * Same lookup shape, and the parent of the id_item columns in item_ambiente and the item
     * template table.
     */
    public static final String CREATE_ITEM = CREATE_TABE + "item ( "
            + "_id" + PRIMARY_KEY + VIRGULA
            + "descricao" + TEXT + VIRGULA
            + "id_empresa" + INT + VIRGULA
            + "ativo" + INT
            + " ); ";

    /**
     * Every address column, including numero and cep, is TEXT, so leading zeros and non-digit
     * characters survive. The table has no id_empresa. metragem and cod_mobile arrive later
     * through ALTER statements.
     */
    public static final String CREATE_IMOVEL = CREATE_TABE + "imovel ( "
            + "_id" + PRIMARY_KEY + VIRGULA
            + "endereco" + TEXT + VIRGULA
            + "numero" + TEXT + VIRGULA
            + "complemento" + TEXT + VIRGULA
            + "bairro" + TEXT + VIRGULA
            + "cidade" + TEXT + VIRGULA
            + "uf" + TEXT + VIRGULA
            + "cep" + TEXT + VIRGULA
            + "tipo_imovel" + TEXT
            + " ); ";

    /**
     * Dates are TEXT, and status, cor and tipo_vistoria hold text values rather than ids of the
     * lookup tables. The VIRGULA after tipo_vistoria separates the last column from the single
     * constraint, so the statement ends "tipo_vistoria TEXT ,  FOREIGN KEY (id_vistoriador)
     * REFERENCES usuario(_id) ); ".
     */
    public static final String CREATE_AGENDAMENTO = CREATE_TABE + "agendamento ( "
            + "_id" + PRIMARY_KEY + VIRGULA
            + "id_empresa" + INT + VIRGULA
            + "endereco" + TEXT + VIRGULA
            + "data_inicio" + TEXT + VIRGULA
            + "data_fim" + TEXT + VIRGULA
            + "data_alteracao" + TEXT + VIRGULA
            + "id_vistoriador" + INT + VIRGULA
            + "id_imovel" + INT + VIRGULA
            + "nome_contato" + TEXT + VIRGULA
            + "tel_contato" + TEXT + VIRGULA
            + "observacao" + TEXT + VIRGULA
            + "solicitante" + TEXT + VIRGULA
            + "status" + TEXT + VIRGULA
            + "cor" + TEXT + VIRGULA
            + "data_sinc" + TEXT + VIRGULA
            + "tipo_vistoria" + TEXT + VIRGULA
            + FOREIGN_KEY + "id_vistoriador" + REFERENCES + "usuario(_id)"
            + " ); ";

    /**
     * Child of agendamento through id_agendamento, so one scheduling row can own many rows here.
     * The full text is "CREATE TABLE email ( _id INTEGER PRIMARY KEY , email TEXT , id_agendamento
     * INTEGER ,  FOREIGN KEY (id_agendamento) REFERENCES agendamento(_id) ); ".
     */
    public static final String CREATE_EMAIL = CREATE_TABE + "email ( "
            + "_id" + PRIMARY_KEY + VIRGULA
            + "email" + TEXT + VIRGULA
            + "id_agendamento" + INT + VIRGULA
            + FOREIGN_KEY + "id_agendamento" + REFERENCES + "agendamento(_id)"
            + " ); ";

    /**
     * Uses nome where the other lookup tables use descricao. The id_ambiente_modelo column of the
     * item template table refers to it.
     */
    public static final String CREATE_AMBIENTE_MODELO = CREATE_TABE + "ambiente_modelo ( "
            + "_id" + PRIMARY_KEY + VIRGULA
            + "nome" + TEXT + VIRGULA
            + "id_empresa" + INT + VIRGULA
            + "ativo" + INT
            + " ); ";

    /**
     * Keeps item, material, pintura and cor as text, and only the state as an id referring to
     * status. The item_modelo statements further down add estado, estado_cor and ativo, and the
     * rename statement moves the table to the name item_ambiente_modelo.
     */
    public static final String CREATE_ITEM_MODELO = CREATE_TABE + "item_modelo ( "
            + "_id" + PRIMARY_KEY + VIRGULA
            + "item" + TEXT + VIRGULA
            + "material" + TEXT + VIRGULA
            + "pintura" + TEXT + VIRGULA
            + "cor" + TEXT + VIRGULA
            + "complemento" + TEXT + VIRGULA
            + "id_estado" + INT + VIRGULA
            + "quantidade" + INT + VIRGULA
            + "ordem" + INT + VIRGULA
            + FOREIGN_KEY + "id_estado" + REFERENCES + "status(_id)"
            + " ); ";

    //Cria uma nova tabela para receber os Items e está já vinculada ao ambiente modelo
    public static final String CREATE_ITEM_AMBIENTE_MODELO = CREATE_TABE + "item_modelo ( "
            + "_id" + PRIMARY_KEY + VIRGULA

            + "qtd" + INT + VIRGULA

            + "id_item" + INT + VIRGULA
            + "outro_item" + TEXT + VIRGULA

            + "id_material" + INT + VIRGULA
            + "outro_material" + TEXT + VIRGULA

            + "id_pintura" + INT + VIRGULA
            + "outra_pintura" + TEXT + VIRGULA

            + "id_cor" + INT + VIRGULA
            + "outra_cor" + TEXT + VIRGULA

            + "id_status" + INT + VIRGULA
            + "complemento" + TEXT + VIRGULA

            + "is_subitem" + INT + VIRGULA

            + "id_item_pai" + INT + VIRGULA
            + "id_ambiente_modelo" + INT + VIRGULA
            + "ordem" + INT + VIRGULA
            + "ordem_filho" + INT + VIRGULA


            + FOREIGN_KEY + "id_ambiente_modelo" + REFERENCES + "ambiente_modelo(_id)" + VIRGULA
            + FOREIGN_KEY + "id_item" + REFERENCES + "item(_id)" + VIRGULA
            + FOREIGN_KEY + "id_material" + REFERENCES + "material(_id)" + VIRGULA
            + FOREIGN_KEY + "id_pintura" + REFERENCES + "pintura(_id)" + VIRGULA
            + FOREIGN_KEY + "id_cor" + REFERENCES + "cor(_id)" + VIRGULA
            + FOREIGN_KEY + "id_status" + REFERENCES + "status(_id)" + VIRGULA
            + FOREIGN_KEY + "id_item_pai" + REFERENCES + "item_ambiente_modelo(_id)"

            + " ); ";

    //Atualiza coluna 'ativo' para 1
    public static final String UPDATE_COLUMN_ITEM_MODELO_ATIVO = "UPDATE item_modelo SET ativo = 1";

    //Cria nova coluna no item modelo para receber o estado
    public static final String ADD_COLUMN_ITEM_MODELO_ESTADO = ALTER_TABE + "item_modelo" + ADD_COLUMN + "estado" + TEXT;

    //Cria nova coluna no item modelo para receber a cor do estado
    public static final String ADD_COLUMN_ITEM_MODELO_ESTADO_COR = ALTER_TABE + "item_modelo" + ADD_COLUMN + "estado_cor" + TEXT;

    //Cria nova coluna no item modelo para receber o ativo
    public static final String ADD_COLUMN_ITEM_MODELO_ATIVO = ALTER_TABE + "item_modelo" + ADD_COLUMN + "ativo" + INT;

    //Renomeia a tabela item_modelo para item_ambiente_modelo
    public static final String RENAME_TABLE_ITEM_MODELO_TO_ITEM_AMBIENTE_MODELO = ALTER_TABE + "item_modelo" + RENAME + "item_ambiente_modelo";

    /**
     * Child of ambiente_vistoria, with descricao, cod_comparativo and quantidade on each row.
     * Later ALTER statements add situacao_checklist and ordem, which are NULL on rows that existed
     * before them.
     */
    public static final String CREATE_MOBILIA = CREATE_TABE + "mobilia ( "
            + "_id" + PRIMARY_KEY + AUTOINCREMENT + VIRGULA
            + "descricao" + TEXT + VIRGULA
            + "cod_comparativo" + TEXT + VIRGULA
            + "quantidade" + INT + VIRGULA
            + "id_ambiente_vistoria" + INT + VIRGULA

            + FOREIGN_KEY + "id_ambiente_vistoria" + REFERENCES + "ambiente_vistoria(_id)"

            + " ); ";

    /**
     * Each row names a vistoria and, through id_item_ambiente, id_mobilia or id_acessorio, the
     * entry it concerns. id_ambiente_vistoria, the room name and the comparison code are stored
     * without a foreign key. SQLite skips the check for a null reference, so a row may leave any
     * of the three unset.
     */
    public static final String CREATE_CONTESTACAO = CREATE_TABE + "contestacao ( "
            + "_id" + PRIMARY_KEY + AUTOINCREMENT + VIRGULA

            + "id_vistoria" + INT + VIRGULA
            + "id_ambiente_vistoria" + INT + VIRGULA
            + "nome_ambiente_vistoria" + TEXT + VIRGULA
            + "codigoComparacaoAmbienteVistoria" + TEXT + VIRGULA

            + "id_item_ambiente" + INT + VIRGULA
            + "id_mobilia" + INT + VIRGULA
            + "id_acessorio" + INT + VIRGULA

            + "descricao" + TEXT + VIRGULA
            + "nome" + TEXT + VIRGULA
            + "tipo" + TEXT + VIRGULA

            + "comentario" + TEXT + VIRGULA
            + "rejeitado" + INT + VIRGULA

            + FOREIGN_KEY + "id_vistoria" + REFERENCES + "vistoria(_id)" + VIRGULA
            + FOREIGN_KEY + "id_item_ambiente" + REFERENCES + "item_ambiente(_id)" + VIRGULA
            + FOREIGN_KEY + "id_mobilia" + REFERENCES + "mobilia(_id)" + VIRGULA
            + FOREIGN_KEY + "id_acessorio" + REFERENCES + "acessorio(_id)"

            + " ); ";

    /**
     * Same columns and the same parent as mobilia. ordem and situacao_checklist are added later by
     * ALTER statements.
     */
    public static final String CREATE_ACESSORIO = CREATE_TABE + "acessorio ( "
            + "_id" + PRIMARY_KEY + AUTOINCREMENT + VIRGULA
            + "descricao" + TEXT + VIRGULA
            + "cod_comparativo" + TEXT + VIRGULA
            + "quantidade" + INT + VIRGULA
            + "id_ambiente_vistoria" + INT + VIRGULA

            + FOREIGN_KEY + "id_ambiente_vistoria" + REFERENCES + "ambiente_vistoria(_id)"

            + " ); ";

    /**
     * Child of ambiente_vistoria holding its own descricao, observacao and INTEGER valor. codigo
     * and responsavel are appended later as TEXT.
     */
    public static final String CREATE_DANO_AMBIENTE = CREATE_TABE + "dano_ambiente ( "
            + "_id" + PRIMARY_KEY + AUTOINCREMENT + VIRGULA
            + "descricao" + TEXT + VIRGULA
            + "observacao" + TEXT + VIRGULA
            + "valor" + INT + VIRGULA
            + "id_ambiente_vistoria" + INT + VIRGULA

            + FOREIGN_KEY + "id_ambiente_vistoria" + REFERENCES + "ambiente_vistoria(_id)"
            + " ); ";

    /**
     * Links a vistoria to an ambiente, with outro_ambiente as a text column beside the id.
     * id_mobile is declared TEXT here and INTEGER in item_ambiente. This table is the parent of
     * item_ambiente, mobilia, acessorio, dano_ambiente, foto and foto_galeria.
     */
    public static final String CREATE_AMBIENTE_VISTORIA = CREATE_TABE + "ambiente_vistoria ( "
            + "_id" + PRIMARY_KEY + AUTOINCREMENT + VIRGULA
            + "id_ambiente" + INT + VIRGULA
            + "outro_ambiente" + TEXT + VIRGULA
            + "complemento" + TEXT + VIRGULA
            + "cod_comparativo" + TEXT + VIRGULA
            + "id_vistoria" + INT + VIRGULA
            + "cor" + TEXT + VIRGULA
            + "id_mobile" + TEXT + VIRGULA

            + FOREIGN_KEY + "id_ambiente" + REFERENCES + "ambiente(_id)" + VIRGULA
            + FOREIGN_KEY + "id_vistoria" + REFERENCES + "vistoria(_id)"
            + " ); ";

    /**
     * Each id_* column is paired with an outro_* or outra_* text column, so a row can hold a
     * lookup id, a text value or both. id_item_pai refers back to this same table, so a subitem's
     * parent must be inserted first. For example, a parent saved with _id 5 lets a subitem store
     * id_item_pai 5.
     */
    public static final String CREATE_ITEM_AMBIENTE = CREATE_TABE + "item_ambiente ( "
            + "_id" + PRIMARY_KEY + AUTOINCREMENT + VIRGULA
            + "qtd" + INT + VIRGULA

            + "id_item" + INT + VIRGULA
            + "outro_item" + TEXT + VIRGULA

            + "id_material" + INT + VIRGULA
            + "outro_material" + TEXT + VIRGULA

            + "id_pintura" + INT + VIRGULA
            + "outra_pintura" + TEXT + VIRGULA

            + "id_cor" + INT + VIRGULA
            + "outra_cor" + TEXT + VIRGULA

            + "id_status" + INT + VIRGULA
            + "complemento" + TEXT + VIRGULA

            + "is_subitem" + INT + VIRGULA

            + "id_item_pai" + INT + VIRGULA
            + "id_ambiente_vistoria" + INT + VIRGULA
            + "cor" + TEXT + VIRGULA
            + "cod_comparativo" + TEXT + VIRGULA
            + "id_mobile" + INT + VIRGULA

            + FOREIGN_KEY + "id_ambiente_vistoria" + REFERENCES + "ambiente_vistoria(_id)" + VIRGULA
            + FOREIGN_KEY + "id_item" + REFERENCES + "item(_id)" + VIRGULA
            + FOREIGN_KEY + "id_material" + REFERENCES + "material(_id)" + VIRGULA
            + FOREIGN_KEY + "id_pintura" + REFERENCES + "pintura(_id)" + VIRGULA
            + FOREIGN_KEY + "id_cor" + REFERENCES + "cor(_id)" + VIRGULA
            + FOREIGN_KEY + "id_status" + REFERENCES + "status(_id)" + VIRGULA
            + FOREIGN_KEY + "id_item_pai" + REFERENCES + "item_ambiente(_id)"
            + " ); ";

    /**
     * Adds estado to item_ambiente, with estado_cor following on the next line. Neither gives a
     * DEFAULT, so existing rows read NULL in both columns.
     */
    public static final String ADD_COLUMN_ITEM_AMBIENTE_ESTADO = ALTER_TABE + "item_ambiente" + ADD_COLUMN + "estado" + TEXT;
    public static final String ADD_COLUMN_ITEM_AMBIENTE_ESTADO_COR = ALTER_TABE + "item_ambiente" + ADD_COLUMN + "estado_cor" + TEXT;

    /**
     * Names item_ambiente_modelo, so it can run only after the rename statement has moved
     * item_modelo. SQLite rejects ADD COLUMN for a name the table already has, so this and
     * ADD_COLUMN_ITEM_MODELO_ESTADO cannot both apply to one database.
     */
    public static final String ADD_COLUMN_ITEM_AMBIENTE_MODELO_ESTADO = ALTER_TABE + "item_ambiente_modelo" + ADD_COLUMN + "estado" + TEXT;
    /**
     * Same rule as the estado statement above, for the estado_cor column.
     */
    public static final String ADD_COLUMN_ITEM_AMBIENTE_MODELO_ESTADO_COR = ALTER_TABE + "item_ambiente_modelo"+ ADD_COLUMN + "estado_cor" + TEXT;


    /**
     * situacao_checklist is added as INTEGER here and, in the next three statements, to
     * item_ambiente, acessorio and mobilia. Rows older than the change start as NULL, so readers
     * must handle NULL alongside the integers written later.
     */
    public static final String ADD_COLUMN_AMBIENTE_VISTORIA_SITUACAO_CHECKLIST = ALTER_TABE + "ambiente_vistoria" + ADD_COLUMN + "situacao_checklist" + INT;
    public static final String ADD_COLUMN_ITEM_AMBIENTE_SITUACAO_CHECKLIST = ALTER_TABE + "item_ambiente" + ADD_COLUMN + "situacao_checklist" + INT;
    public static final String ADD_COLUMN_ACESSORIO_SITUACAO_CHECKLIST = ALTER_TABE + "acessorio" + ADD_COLUMN + "situacao_checklist" + INT;
    public static final String ADD_COLUMN_MOBILIA_SITUACAO_CHECKLIST = ALTER_TABE + "mobilia" + ADD_COLUMN + "situacao_checklist" + INT;
    /**
     * Gives acessorio an integer ordem, like the ordem statements that follow for
     * ambiente_vistoria, item_ambiente and mobilia. Nothing here sorts by these columns, so
     * ordering is left to the queries that read them.
     */
    public static final String ADD_COLUMN_ACESSORIO_ORDEM = ALTER_TABE + "acessorio" + ADD_COLUMN + "ordem" + INT;

    public static final String ADD_COLUMN_AMBIENTE_VISTORIA_ORDEM = ALTER_TABE + "ambiente_vistoria" + ADD_COLUMN + "ordem" + INT;
    public static final String ADD_COLUMN_ITEM_AMBIENTE_ORDEM = ALTER_TABE + "item_ambiente" + ADD_COLUMN + "ordem" + INT;
    public static final String ADD_COLUMN_MOBILIA_ORDEM = ALTER_TABE + "mobilia" + ADD_COLUMN + "ordem" + INT;



    /**
     * Child of ambiente_vistoria. id_vistoria_sistema is an integer without a foreign key, and
     * chave and tipo are free text. _id has no AUTOINCREMENT, so an insert may set it or let
     * SQLite assign one.
     */
    public static final String CREATE_FOTO = CREATE_TABE + "foto ( "
            + "_id" + PRIMARY_KEY + VIRGULA
            + "id_ambiente_vistoria" + INT + VIRGULA
            + "id_vistoria_sistema" + INT + VIRGULA
            + "codigo_comparacao" + TEXT + VIRGULA
            + "chave" + TEXT + VIRGULA
            + "tipo" + TEXT + VIRGULA

            + FOREIGN_KEY + "id_ambiente_vistoria" + REFERENCES + "ambiente_vistoria(_id)"

            + " ); ";

    /**
     * Only id_ambiente_vistoria is a foreign key, so id_vistoria is stored unlinked. enviada and
     * ordem are integers, and data is TEXT like the other dates.
     */
    public static final String CREATE_FOTO_GALERIA = CREATE_TABE + "foto_galeria ( "
            + "_id" + PRIMARY_KEY + VIRGULA
            + "id_ambiente_vistoria" + INT + VIRGULA
            + "id_vistoria" + INT + VIRGULA
            + "nome" + TEXT + VIRGULA
            + "tipo" + TEXT + VIRGULA
            + "enviada" + INT + VIRGULA
            + "ordem" + INT + VIRGULA
            + "data" + TEXT + VIRGULA

            + FOREIGN_KEY + "id_ambiente_vistoria" + REFERENCES + "ambiente_vistoria(_id)"
            + " ); ";


    // Controle de fotos enviadas
    public static final String CREATE_FOTO_ENVIADA = CREATE_TABE + "foto_enviada ( "
            + "_id" + PRIMARY_KEY + AUTOINCREMENT + VIRGULA
            + "id_ambiente_mobile" + TEXT + VIRGULA
            + "nome_foto" + TEXT
            + " ); ";

    /**
     * Has no IF EXISTS, so SQLite reports an error if foto_enviada is absent when this runs. No
     * table here declares a reference to foto_enviada, so dropping it breaks no declared foreign
     * key.
     */
    public static final String DROP_FOTO_ENVIADA = DROP_TABE + "foto_enviada";


    /**
     * id_mobile is TEXT and id_web is INTEGER, so a row carries two identifiers besides _id. Each
     * meter has a medidor and leitura pair stored as TEXT, so readings keep exactly the characters
     * written. Many ALTER statements below add columns, and the full column list is this one plus
     * those additions.
     */
    public static final String CREATE_VISTORIA = CREATE_TABE + "vistoria ( "
            + "_id" + PRIMARY_KEY + AUTOINCREMENT + VIRGULA
            + "endereco" + TEXT + VIRGULA
            + "id_imovel" + INT + VIRGULA
            + "data" + TEXT + VIRGULA
            + "id_mobile" + TEXT + VIRGULA
            + "id_web" + INT + VIRGULA
            + "id_vistoriador" + INT + VIRGULA

            + "obs" + TEXT + VIRGULA
            + "obs_interna" + TEXT + VIRGULA

            + "medidor_energia" + TEXT + VIRGULA
            + "leitura_energia" + TEXT + VIRGULA

            + "medidor_agua" + TEXT + VIRGULA
            + "leitura_agua" + TEXT + VIRGULA

            + "medidor_agua_quente" + TEXT + VIRGULA
            + "leitura_agua_quente" + TEXT + VIRGULA

            + "medidor_gas" + TEXT + VIRGULA
            + "leitura_gas" + TEXT + VIRGULA

            + "locatario" + TEXT + VIRGULA
            + "tipo_vistoria" + TEXT + VIRGULA
            + "chaves" + TEXT + VIRGULA
            + "cabecalho" + TEXT + VIRGULA

            + "enviando" + INT + VIRGULA
            + "concluido" + INT + VIRGULA
            + "cor" + TEXT + VIRGULA

            + "comparacao" + INT + VIRGULA

            + "id_empresa" + INT + VIRGULA
            + "id_agendamento" + INT + VIRGULA

            + FOREIGN_KEY + "id_agendamento" + REFERENCES + "agendamento(_id)" + VIRGULA
            + FOREIGN_KEY + "id_vistoriador" + REFERENCES + "usuario(_id)"
            + " ); ";

    /**
     * lat and long are TEXT, so each coordinate is kept exactly as written rather than converted
     * to a number. Every row belongs to one vistoria through id_vistoria.
     */
    public static final String CREATE_LOCALIZACAO = CREATE_TABE + "localizacao ( "
            + "_id" + PRIMARY_KEY + VIRGULA
            + "id_vistoria" + INT + VIRGULA
            + "data_sincronizacao" + TEXT + VIRGULA
            + "lat" + TEXT + VIRGULA
            + "long" + TEXT + VIRGULA

            + FOREIGN_KEY + "id_vistoria" + REFERENCES + "vistoria(_id)"
            + " ); ";


    /**
     * Adds responsavel to email, with conteudo added the same way on the next line. Both are TEXT,
     * and email rows that already exist get NULL in them.
     */
    public static final String ADD_COLUMN_EMAIL_RESPONSAVEL = ALTER_TABE + "email" + ADD_COLUMN + "responsavel" + TEXT;
    public static final String ADD_COLUMN_EMAIL_CONTEUDO = ALTER_TABE + "email" + ADD_COLUMN + "conteudo" + TEXT;


    //Nova Coluna no Status com a cor
    public static final String ADD_COLUMN_ESTADO_COR = ALTER_TABE + "status" + ADD_COLUMN + "cor" + TEXT;


    /**
     * Adds an INTEGER faxinado column to vistoria. Existing inspections read NULL until a value is
     * written.
     */
    public static final String ADD_COLUMN_FAXINADO = ALTER_TABE + "vistoria" + ADD_COLUMN + "faxinado" + INT;


    /**
     * avulsa is added to vistoria here and to agendamento on the next line, with the same name and
     * INTEGER type in both tables.
     */
    public static final String ADD_COLUMN_VISTORIA_AVULSO = ALTER_TABE + "vistoria" + ADD_COLUMN + "avulsa" + INT;
    public static final String ADD_COLUMN_AGENDAMENTO_AVULSO = ALTER_TABE + "agendamento" + ADD_COLUMN + "avulsa" + INT;

    /**
     * Adds an INTEGER checklist column to agendamento, with NULL for existing rows.
     */
    public static final String ADD_COLUMN_AGENDAMENTO_CHECKLIST = ALTER_TABE + "agendamento" + ADD_COLUMN + "checklist" + INT;

    /**
     * Adds id_empresa_filial to agendamento here and to vistoria on the next line, as plain
     * integers with no REFERENCES clause.
     */
    public static final String ADD_COLUMN_EMPRESA_FILIAL_AGENDAMENTO = ALTER_TABE + "agendamento" + ADD_COLUMN + "id_empresa_filial" + INT;
    public static final String ADD_COLUMN_EMPRESA_FILIAL_VISTORIA = ALTER_TABE + "vistoria" + ADD_COLUMN + "id_empresa_filial" + INT;


    /**
     * Adds an INTEGER empresa_vistoria to usuario, matching the name and type of the empresa
     * column of the same name.
     */
    public static final String ADD_COLUMN_USUARIO_EMPRESA_VISTORIA = ALTER_TABE + "usuario" + ADD_COLUMN + "empresa_vistoria" + INT;


    //Nova Coluna na Vistoria para receber o Id do Tipo de Vistoria do aplicativo
    public static final String ADD_COLUMN_ID_TIPO_VISTORIA = ALTER_TABE + "vistoria" + ADD_COLUMN + "id_tipo_vistoria" + INT;

    //Novas colunas na vistoria para receber as situação do medidor de energia, água, água quente e gás
    public static final String ADD_COLUMN_SITUACAO_ENERGIA = ALTER_TABE + "vistoria" + ADD_COLUMN + "situacao_energia" + TEXT;
    public static final String ADD_COLUMN_SITUACAO_AGUA = ALTER_TABE + "vistoria" + ADD_COLUMN + "situacao_agua" + TEXT;
    public static final String ADD_COLUMN_SITUACAO_AGUA_QUENTE = ALTER_TABE + "vistoria" + ADD_COLUMN + "situacao_agua_quente" + TEXT;
    public static final String ADD_COLUMN_SITUACAO_GAS = ALTER_TABE + "vistoria" + ADD_COLUMN + "situacao_gas" + TEXT;

    /**
     * Adds medidor_energia_2 here, with leitura_energia_2 and situacao_energia_2 on the next two
     * lines. All three are TEXT and mirror the first set of energy columns on vistoria.
     */
    public static final String ADD_COLUMN_MEDIDOR_ENERGIA_2 = ALTER_TABE + "vistoria" + ADD_COLUMN + "medidor_energia_2" + TEXT;
    public static final String ADD_COLUMN_LEITURA_ENERGIA_2 = ALTER_TABE + "vistoria" + ADD_COLUMN + "leitura_energia_2" + TEXT;
    public static final String ADD_COLUMN_SITUACAO_ENERGIA_2 = ALTER_TABE + "vistoria" + ADD_COLUMN + "situacao_energia_2" + TEXT;

    /**
     * Adds id_empresa_vistoria to agendamento here and to vistoria on the next line, as integers
     * with no foreign key.
     */
    public static final String ADD_COLUMN_AGENDAMENTO_EMPRESA_VISTORIA = ALTER_TABE + "agendamento" + ADD_COLUMN + "id_empresa_vistoria" + INT;
    public static final String ADD_COLUMN_VISTORIA_EMPRESA_VISTORIA = ALTER_TABE + "vistoria" + ADD_COLUMN + "id_empresa_vistoria" + INT;

    /**
     * Needs assinatura to exist, so it must run after CREATE_ASSINATURA even though it is declared
     * before it. The table then holds both id_tipo_assinatura as an id and tipo_assinatura as
     * text.
     */
    public static final String ADD_COLUMN_ASSINATURA_TIPO_ASSINATURA = ALTER_TABE + "assinatura" + ADD_COLUMN + "tipo_assinatura" + TEXT;

    /**
     * Each row refers to a tipo_assinatura and a vistoria. id_mobile is TEXT, as it is in vistoria
     * and ambiente_vistoria.
     */
    public static final String CREATE_ASSINATURA = CREATE_TABE + "assinatura ( "
            + "_id" + PRIMARY_KEY + AUTOINCREMENT + VIRGULA
            + "id_tipo_assinatura" + INT + VIRGULA
            + "descricao" + TEXT + VIRGULA
            + "id_vistoria" + INT + VIRGULA
            + "id_mobile" + TEXT + VIRGULA

            + FOREIGN_KEY + "id_tipo_assinatura" + REFERENCES + "tipo_assinatura(_id)" + VIRGULA
            + FOREIGN_KEY + "id_vistoria" + REFERENCES + "vistoria(_id)"
            + " ); ";

    /**
     * metragem uses INTEGER affinity. Under SQLite, 72 is stored as an integer, while 72.5 cannot
     * convert without loss and is kept as a real value.
     */
    public static final String ADD_COLUMN_IMOVEL_METRAGEM = ALTER_TABE + "imovel" + ADD_COLUMN + "metragem" + INT;


    /**
     * Adds nome_empresa to usuario here and situacao_empresa on the next line, both as TEXT
     * alongside the similar columns in empresa.
     */
    public static final String ADD_COLUMN_USUARIO_NOME_EMPRESA = ALTER_TABE + "usuario" + ADD_COLUMN + "nome_empresa" + TEXT;
    public static final String ADD_COLUMN_USUARIO_SITUACAO_EMPRESA = ALTER_TABE + "usuario" + ADD_COLUMN + "situacao_empresa" + TEXT;


    /**
     * Adds a TEXT cod_mobile to imovel. The next statement gives vistoria an integer
     * id_imovel_local beside its existing id_imovel.
     */
    public static final String ADD_COLUMN_COD_MOBILE = ALTER_TABE + "imovel" + ADD_COLUMN + "cod_mobile" + TEXT;
    public static final String ADD_COLUMN_ID_IMOVEL_LOCAL = ALTER_TABE + "vistoria" + ADD_COLUMN + "id_imovel_local" + INT;
    /**
     * Adds a TEXT codigo to dano_ambiente, with NULL for rows that already exist.
     */
    public static final String ADD_COLUMN_DANO_AMBIENTE_CODIGO = ALTER_TABE + "dano_ambiente" + ADD_COLUMN + "codigo" + TEXT;

    /**
     * Adds a TEXT responsavel to dano_ambiente. Like every ADD COLUMN here, it fails if the column
     * already exists.
     */
    public static final String ADD_COLUMN_DANO_AMBIENTE_RESPONSAVEL = ALTER_TABE + "dano_ambiente" + ADD_COLUMN + "responsavel" + TEXT;
}
