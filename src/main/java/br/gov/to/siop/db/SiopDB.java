package br.gov.to.siop.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the SIOP database. Every table uses _id INTEGER PRIMARY KEY autoincrement, so ids are
 * never reused, even after a table is emptied. That lets DBController treat MAX(_id) as the latest
 * insert.
 */
public class SiopDB extends SQLiteOpenHelper {

	// Nome do banco de dados
	public static final String NOME_BANCO = "SIOP";
	// Versao do esquema do banco de dados
	public static final int VERSAO_SCHEMA = 1;

	// Tabela com historico de CPFs
	public static final String TABELA_CONDUTOR = "condutor";
	public static final String ID_CONDUTOR = "_id";
	public static final String CONDUTOR_CPF = "cpf";
	/**
	 * Dates are stored as TEXT, so they are never compared or sorted as dates; ordering relies on
	 * _id.
	 */
	public static final String CONDUTOR_DATA = "dataC";
	// Criando outra tabela
	private static final String CRIAR_TABELA_CONDUTOR = "CREATE TABLE "
			+ TABELA_CONDUTOR + " (" + ID_CONDUTOR
			+ " INTEGER PRIMARY KEY autoincrement, " + CONDUTOR_CPF
			+ " TEXT, " + CONDUTOR_DATA + " TEXT)";

	// Tabela com historico de VEICULO -> placa
	public static final String TABELA_VEICULO = "veiculo";
	public static final String ID_VEICULO = "_id";
	public static final String VEICULO_PLACA = "placa";
	public static final String VEICULO_DATA = "dataV";
	// Criando outra tabela
	static final String CRIAR_TABELA_VEICULO = "CREATE TABLE "
			+ TABELA_VEICULO + " (" + ID_VEICULO
			+ " INTEGER PRIMARY KEY autoincrement, " + VEICULO_PLACA
			+ " TEXT, " + VEICULO_DATA + " TEXT)";
	
	// Tabela com historico de VEICULO -> chassi
		public static final String TABELA_VEICULO_CHASSI = "veiculochassi";
		public static final String ID_VEICULO_CHASSI = "_id";
		public static final String VEICULO_CHASSI = "chassi";
		public static final String VEICULO_CHASSI_DATA = "datachassi";
		// Criando outra tabela
		static final String CRIAR_TABELA_VEICULO_CHASSI = "CREATE TABLE "
				+ TABELA_VEICULO_CHASSI + " (" + ID_VEICULO_CHASSI
				+ " INTEGER PRIMARY KEY autoincrement, " + VEICULO_CHASSI
				+ " TEXT, " + VEICULO_CHASSI_DATA + " TEXT)";
		
		// Tabela com status da versao do App
		public static final String TABELA_ATUALIZA = "atualiza";
		public static final String ID_ATUALIZA = "_id";
		public static final String ATUALIZA_FLAG = "flag";
		// Criando outra tabela
		static final String CRIAR_TABELA_ATUALIZA = "CREATE TABLE "
				+ TABELA_ATUALIZA + " (" + ID_ATUALIZA
				+ " INTEGER PRIMARY KEY autoincrement, " + ATUALIZA_FLAG
				+ " TEXT)";

	// Tabela com historico de TOPICOS
	public static final String TABELA_TOPICOS = "topicos";
	public static final String ID_TOPICOS = "_id";
	/**
	 * Topics are stored as INTEGER, matching the int argument used when inserting and deleting.
	 */
	public static final String TOPICOS_DATA = "topico";

	// Criando tabela de Tópicos
	static final String CRIAR_TABELA_TOPICOS = "CREATE TABLE "
			+ TABELA_TOPICOS + " (" + ID_TOPICOS
			+ " INTEGER PRIMARY KEY autoincrement, " + TOPICOS_DATA + " INTEGER)";

    // Tabela com historico de Notificações
    public static final String TABELA_NOTIFICACOES = "notificacoes";
    public static final String ID_NOTIFICACOES = "_id";
    public static final String NOTIFICACOES_TITULO = "titulo";
    public static final String NOTIFICACOES_DATA = "datanot";
    public static final String NOTIFICACOES_ID_BANCO = "idbanco";
    /**
     * statusnot and idbanco are INTEGER columns, read back with getInt.
     */
    public static final String NOTIFICACOES_STATUS = "statusnot";

    // Criando tabela de Notificações
    static final String CRIAR_TABELA_NOTIFICACOES = "CREATE TABLE "
            + TABELA_NOTIFICACOES + " (" + ID_NOTIFICACOES
            + " INTEGER PRIMARY KEY autoincrement, " + NOTIFICACOES_TITULO
            + " TEXT, " + NOTIFICACOES_DATA+ " TEXT, " + NOTIFICACOES_STATUS + " INTEGER, "+
            NOTIFICACOES_ID_BANCO+" INTEGER)";

	// Construtor
	public SiopDB(Context context) {
		// Raising VERSAO_SCHEMA makes SQLiteOpenHelper call onUpgrade on existing databases
		// instead of onCreate.
		super(context, NOME_BANCO, null, VERSAO_SCHEMA);
	}

	/**
	 * Tabela é criada pela primeira vez. Criando novas tabelas
	 */
	@Override
	public void onCreate(SQLiteDatabase bd) {
		// Runs only when the database file does not exist yet. A table added here alone will not
		// appear on devices that already have the database.
		bd.execSQL(CRIAR_TABELA_CONDUTOR);
		bd.execSQL(CRIAR_TABELA_VEICULO);
		bd.execSQL(CRIAR_TABELA_VEICULO_CHASSI);
		bd.execSQL(CRIAR_TABELA_ATUALIZA);
        bd.execSQL(CRIAR_TABELA_TOPICOS);
        bd.execSQL(CRIAR_TABELA_NOTIFICACOES);
	}

	/**
	 * Atualizando o banco de dados deve ser feito de acordo com a estratégia de
	 * mudança de versões das bases de dados.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase bd, int oldVersion, int newVersion) {

	}
}
