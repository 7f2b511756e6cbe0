package isdd.instantaneo;

import isdd.util.ISDException;

/**
 * Acesso ao servico Instantaneo, entregue por ISDINSFactory.
 */
public interface IISDINS {

    /**
     * Conecta a uma transacao da aplicacao remota.
     *
     * @param strAplic: nome da aplicacao remota (4 caracteres).
     * @return a conexao estabelecida.
     * @throws ISDException: erro na conexao.
     */
    IISDINSConexao conectarTransacao(String strAplic) throws ISDException;
}
