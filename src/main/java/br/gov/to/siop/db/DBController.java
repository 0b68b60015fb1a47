package br.gov.to.siop.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import br.gov.to.siop.model.Atualiza;
import br.gov.to.siop.model.CondutorBD;
import br.gov.to.siop.model.Notificacao;
import br.gov.to.siop.model.VeiculoBD;
import br.gov.to.siop.util.Util;

import java.util.ArrayList;

/**
 * Wraps the SQLite helper; open() must run before any query or insert, since the database field
 * stays null until then.
 */
public class DBController {

	private SQLiteDatabase database;
	private SiopDB db;

	public DBController(Context context) {
		db = new SiopDB(context);
	}
	
	public void open() throws SQLException {
		database = db.getWritableDatabase();
	}

	public void close() {
		db.close();
	}
	
	// Insere uma placa consultada no historico
		public long novaPlaca(VeiculoBD veiculoBD) {
			ContentValues values = new ContentValues();
			values.put(db.VEICULO_PLACA, veiculoBD.getParam());
			values.put(db.VEICULO_DATA, veiculoBD.getDataConsulta());

			// Returns the new row id, or -1 if the insert fails.
			return database.insert(db.TABELA_VEICULO, null, values);
		}
		
		// Insere um chassi consultado no historico
				public long novoChassi(VeiculoBD veiculoBD) {
					ContentValues values = new ContentValues();
					values.put(db.VEICULO_CHASSI, veiculoBD.getParam());
					values.put(db.VEICULO_CHASSI_DATA, veiculoBD.getDataConsulta());

					return database.insert(db.TABELA_VEICULO_CHASSI, null, values);
				}
		
		// Insere um CPF consultado no historico
		 public long novoCPF(CondutorBD condutorBD) {
			 ContentValues values = new ContentValues();
			 values.put(db.CONDUTOR_CPF, condutorBD.getCpf());
			 values.put(db.CONDUTOR_DATA, condutorBD.getDataConsulta());
			
			 return database.insert(db.TABELA_CONDUTOR, null, values);
		 }	
		 
		// Insere o status da versao do app no BD
		 public long InsereStatusVersao(String flag) {
			 ContentValues values = new ContentValues();
			 values.put(db.ATUALIZA_FLAG, flag);
			
			 return database.insert(db.TABELA_ATUALIZA, null, values);
		 }	
		 
		// Atualiza o status da versao do app no BD
		 public long updateAtualizarVersao(Atualiza atualiza) {
			 ContentValues values = new ContentValues();
			 values.put(db.ATUALIZA_FLAG, atualiza.getSituacao());
			
			 // Returns the number of rows changed, which is 0 when no row has that id.
			 return database.update(db.TABELA_ATUALIZA, values,db.ID_ATUALIZA + " = ?",new String[]{String.valueOf(atualiza.getId())});
		 }	

		    // Inscreve para receber notificacoes do topico
		    public long novoTopico(int topico) {
		    	ContentValues values = new ContentValues();
		    	// Nothing stops the same topic from being inserted twice. mostraListaTopicos then
		    	// lists it twice.
		    	values.put(db.TOPICOS_DATA, topico);
		    	return database.insert(db.TABELA_TOPICOS, null, values);
		    }
		    
		    // Desinscreve para receber notificacoes do topico
			public boolean removeTopico(int topico) {
					// Deletes every row for the topic and returns true if at least one was
					// removed.
					return database.delete(db.TABELA_TOPICOS,
							db.TOPICOS_DATA + "=" + topico, null) > 0;
		    }
				
		// Faz a busca do histórico de veiculos e retorna todas as linhas
		// da tabela em um ArrayList para serem exibidas no listView
		public ArrayList<VeiculoBD> buscarPlacas() {

			ArrayList<VeiculoBD> list_placa = new ArrayList<VeiculoBD>();
			VeiculoBD veiBd = new VeiculoBD();

			// Keeps only the newest row per plate: the subquery picks MAX(_id) for each plate and
			// the join keeps that row. With ABC at _id 1 and 4 and XYZ at _id 2, rows 4 and 2 come
			// back and row 1 is dropped.
			Cursor c = database.rawQuery("SELECT t."+db.VEICULO_PLACA+", t."+db.VEICULO_DATA
							+ " FROM " + db.TABELA_VEICULO + " t , "
							+ " (SELECT DISTINCT t." + db.VEICULO_PLACA + ", MAX(t." + db.ID_VEICULO + ") AS idt "
							+ " FROM " + db.TABELA_VEICULO +  " T GROUP BY t." + db.VEICULO_PLACA 
							+ " ORDER BY idt DESC) v "
							+ " WHERE t." + db.ID_VEICULO + " = v.idt" , null);

			if (c.moveToFirst()) {

				while (c.isAfterLast() == false) {

					veiBd = new VeiculoBD();
					veiBd.setParam(c.getString(c.getColumnIndex(db.VEICULO_PLACA)));
					veiBd.setDataConsulta(c.getString(c.getColumnIndex(db.VEICULO_DATA)));
					//Garantindo que a placa estará com o formato correto
					veiBd.setParam(Util.placaComFormato(veiBd.getParam()));
					list_placa.add(veiBd);

					c.moveToNext();
				}
			}
			c.close();
			return list_placa;
		}
		
		// Faz a busca da placa e se existe ele retorna a data da pesquisa
		public ArrayList<String> buscarPlacaConsulta(String placa) {
		       
		          String idPlaca = new String();
		          String dataPlaca = new String();
		          ArrayList<String> placaPesquisada = new ArrayList<String>();
		        
					
		          // The plate goes in as a bound argument, not concatenated. Only the plate's newest
		          // row (its highest id) matches, so the date is that of the latest search, and the
		          // list holds either nothing or two entries: the formatted plate, then the date.
		          Cursor c = database.rawQuery("SELECT t."
		                +db.VEICULO_PLACA+", t."+db.VEICULO_DATA
					+ " FROM " + db.TABELA_VEICULO + " t , "
					+ " (SELECT DISTINCT t." + db.VEICULO_PLACA + ", MAX(t."
					+ db.ID_VEICULO + ") AS idt " + " FROM " + db.TABELA_VEICULO
					+ " T GROUP BY t." + db.VEICULO_PLACA
					+ " ORDER BY idt DESC) v " + " WHERE t." + db.VEICULO_PLACA + " = ? AND t." + db.ID_VEICULO + " = v.idt limit 1",
					new String[]{String.valueOf(placa)});
						

		          if (c.moveToFirst()) {

		        		  while (c.isAfterLast() == false) {

		        			  idPlaca = c.getString(c.getColumnIndex(db.VEICULO_PLACA));
		        			  dataPlaca = c.getString(c.getColumnIndex(db.VEICULO_DATA));

		        			  //garantindo a placa no formato padrao
		        			  placaPesquisada.add(Util.placaComFormato(placa));
		        			  placaPesquisada.add(dataPlaca);


		                c.moveToNext();
		              }
		          }
		          c.close();
		          return placaPesquisada;
		   }
		
		// Faz a busca do histórico de chassi e retorna todas as linhas
		// da tabela em um ArrayList para serem exibidas no listView
		public ArrayList<VeiculoBD> buscarChassi() {

			ArrayList<VeiculoBD> list_chassi = new ArrayList<VeiculoBD>();
			VeiculoBD veiBd = new VeiculoBD();

			// Same newest-row-per-value pattern as buscarPlacas, over the chassi table and its own
			// _id.
			Cursor c = database.rawQuery("SELECT t."+db.VEICULO_CHASSI+", t."+db.VEICULO_CHASSI_DATA
							+ " FROM " + db.TABELA_VEICULO_CHASSI + " t , "
							+ " (SELECT DISTINCT t." + db.VEICULO_CHASSI + ", MAX(t." + db.ID_VEICULO_CHASSI + ") AS idt " 
							+ " FROM " + db.TABELA_VEICULO_CHASSI +  " T GROUP BY t." + db.VEICULO_CHASSI 
							+ " ORDER BY idt DESC) v "
							+ " WHERE t." + db.ID_VEICULO_CHASSI + " = v.idt" , null);
							
			if (c.moveToFirst()) {

				while (c.isAfterLast() == false) {

					veiBd = new VeiculoBD();
					veiBd.setParam(c.getString(c.getColumnIndex(db.VEICULO_CHASSI)));
					veiBd.setDataConsulta(c.getString(c.getColumnIndex(db.VEICULO_CHASSI_DATA)));
					list_chassi.add(veiBd);

					c.moveToNext();
				}
			}
			c.close();
			return list_chassi;
		}


	// Faz a busca do historico de CPFs e retorna todas as linhas
	public ArrayList<CondutorBD> buscarCPF() {
		
		ArrayList<CondutorBD> list_cpf = new ArrayList<CondutorBD>();
		CondutorBD conBd = new CondutorBD();
		
		// Newest row per CPF. Rows whose CPF is null are skipped below, so the list can be shorter
		// than the query result.
		Cursor c = database.rawQuery("SELECT t."+db.CONDUTOR_CPF+", t."+db.CONDUTOR_DATA
				+" FROM " + db.TABELA_CONDUTOR +" t, "
				+" (SELECT DISTINCT t."+db.CONDUTOR_CPF+", MAX(t."+db.ID_CONDUTOR+") AS idt "
				+" FROM "+ db.TABELA_CONDUTOR+ " T GROUP BY t."+db.CONDUTOR_CPF + " ORDER BY idt DESC) v "
				+" WHERE t."+db.ID_CONDUTOR+" = v.idt", null);
		
		if (c.moveToFirst()) {

			while (c.isAfterLast() == false) {

				conBd = new CondutorBD();
				conBd.setCpf(c.getString(c.getColumnIndex(db.CONDUTOR_CPF)));
				conBd.setDataConsulta(c.getString(c.getColumnIndex(db.CONDUTOR_DATA)));
				if (conBd.getCpf() != null) {
					//garantindo o CPF dentro do padrão
					conBd.setCpf(Util.cpfComFormatacao(conBd.getCpf()));
					list_cpf.add(conBd);
				}				
				c.moveToNext();
			}
		}
		c.close();
		return list_cpf;
	}
		
			
	// Verifica se há atualizacao já em andamento/iniciada
	public Atualiza buscarAtualizacaoEmAndamento() {
		
		Atualiza atualiza;
				
		// Groups by flag, so each distinct flag gives at most one row, capped at 10.
		Cursor c = database.rawQuery("SELECT t."+db.ID_ATUALIZA+", t."+db.ATUALIZA_FLAG
						+ " FROM " + db.TABELA_ATUALIZA + " t , "
						+ " (SELECT DISTINCT t."+db.ID_ATUALIZA+", t." + db.ATUALIZA_FLAG + ", MAX(t." + db.ID_ATUALIZA + ") AS idt "
						+ " FROM " + db.TABELA_ATUALIZA +  " T GROUP BY t." + db.ATUALIZA_FLAG 
						+ " ORDER BY idt DESC) v "
						+ " WHERE t." + db.ID_ATUALIZA + " = v.idt limit 10" , null);

		atualiza = new Atualiza();
		if (c.moveToFirst()) {

			// Each row overwrites the same object, so the last row read wins. With no rows, the
			// caller gets a fresh Atualiza with its default id and situacao.
			while (c.isAfterLast() == false) {

				atualiza.setId(Integer.parseInt(c.getString(0)));
				atualiza.setSituacao(c.getString(1));

				c.moveToNext();
			}
		}
		c.close();
		return atualiza;
	}
	
	// Deleta a situação de Atualizacao no BD
		public void deleteAtualiza() {
			 // Removes only the rows whose flag is 1. Rows with any other flag stay.
			 database.delete(db.TABELA_ATUALIZA, db.ATUALIZA_FLAG+" = "+"1", null);
			}
		
	// Deleta histórico de CPF
		public int deleteCPFHistorico() {
			// Clears the whole table. Returns how many rows were deleted, 0 if it was already
			// empty.
			return database.delete(db.TABELA_CONDUTOR, null, null);
	    }

	// Deleta histórico de Placa
	public int deletePlacaHistorico() {
		return database.delete(db.TABELA_VEICULO, null, null);
	}
	
	// Deleta histórico de Chassi
		public int deleteChassiHistorico() {
			return database.delete(db.TABELA_VEICULO_CHASSI, null, null);
		}

    // Busca os topicos subscritos
    public ArrayList mostraListaTopicos() {

        ArrayList<Integer> list_topicos = new ArrayList<>();


        Cursor c = database.rawQuery("SELECT " + db.TOPICOS_DATA
                + " FROM " + db.TABELA_TOPICOS, null);

        int topico;
        if (c.moveToFirst()) {

            while (c.isAfterLast() == false) {
                topico = c.getInt(c.getColumnIndex(db.TOPICOS_DATA));
                list_topicos.add(topico);
                c.moveToNext();
            }
        }
        c.close();
        return list_topicos;
    }
    
    // Insere uma notificacao recebida no historico
	public long novaNotificacao(Notificacao notificacao) {
		ContentValues values = new ContentValues();
		values.put(db.NOTIFICACOES_TITULO, notificacao.getTitulo());
		// Keeps the notification's own id beside the local _id. The lookups by id below use this
		// column.
		values.put(db.NOTIFICACOES_ID_BANCO, notificacao.getId());
		values.put(db.NOTIFICACOES_DATA, notificacao.getDataConsulta());
		values.put(db.NOTIFICACOES_STATUS, notificacao.getFlagStatus());

		return database.insert(db.TABELA_NOTIFICACOES, null, values);
	}

	// Faz a busca do histórico de notificações e retorna todas as linhas
	// da tabela em um ArrayList para serem exibidas no listView
	public ArrayList<Notificacao> buscarNotificacoes() {
		ArrayList<Notificacao> list_notificacoes = new ArrayList<Notificacao>();
		Notificacao notificacao = new Notificacao();
		// Ordered by local _id, descending, so the most recently stored notification comes first.
		Cursor c = database.rawQuery("SELECT " + db.NOTIFICACOES_TITULO
				+ ", " + db.NOTIFICACOES_DATA +", " +db.NOTIFICACOES_ID_BANCO+ ", " +db.NOTIFICACOES_STATUS+ " FROM "
				+ db.TABELA_NOTIFICACOES + " ORDER BY " + db.ID_NOTIFICACOES+" DESC", null);
		if (c.moveToFirst()) {

			while (c.isAfterLast() == false) {

				notificacao = new Notificacao();
				notificacao.setTitulo(c.getString(c.getColumnIndex(db.NOTIFICACOES_TITULO)));
				notificacao.setId(c.getInt(c.getColumnIndex(db.NOTIFICACOES_ID_BANCO)));
				notificacao.setDataConsulta(c.getString(c.getColumnIndex(db.NOTIFICACOES_DATA)));
				notificacao.setFlagStatus(c.getInt(c.getColumnIndex(db.NOTIFICACOES_STATUS)));
				list_notificacoes.add(notificacao);

				c.moveToNext();
			}
		}
		c.close();
		return list_notificacoes;
	}

	// Verifica se a notificacao ja esta gravada no BD
	public boolean verificaNotificacao(int id) {
		Notificacao notificacao = new Notificacao();
		// The id is quoted. The INTEGER affinity of idbanco turns the text '5' into 5 before
		// comparing, so the match still holds.
		Cursor c = database.rawQuery(
				"SELECT " + db.NOTIFICACOES_ID_BANCO + " FROM "
						+ db.TABELA_NOTIFICACOES + " WHERE "
						+ db.NOTIFICACOES_ID_BANCO + " = '" + id + "'", null);
		if (c.moveToFirst()) {
			while (c.isAfterLast() == false) {
				notificacao = new Notificacao();
				notificacao.setId(c.getInt(c.getColumnIndex(db.NOTIFICACOES_ID_BANCO)));
				if (notificacao.getId() == id) {
					c.close();
					return true;
				}
			}
		}
		c.close();
		return false;
	}

    /**
     * Returns the title of the last matching row, or an empty string when the id is not stored.
     */
    public String buscarTitulo(int id) {

            String titulo = new String();

		Cursor c = database.rawQuery(
				"SELECT " + db.NOTIFICACOES_TITULO + " FROM "
						+ db.TABELA_NOTIFICACOES + " WHERE "
						+ db.NOTIFICACOES_ID_BANCO + " = '" + id + "'", null);
		if (c.moveToFirst()) {
			while (c.isAfterLast() == false) {
				titulo = c.getString(c.getColumnIndex(db.NOTIFICACOES_TITULO));
				c.moveToNext();
			}
		}
		c.close();

        return titulo;
    }

}
