package isdd.planodeacesso;

import isdd.util.ISDException;
import isdd.util.ISDInfoServidor;

/**
 * Conexao com uma transacao pelo Plano de Acesso.
 */
public interface IISDPAConexao {

    /**
     * Consulta as informacoes tecnicas do servidor.
     *
     * @return ISDInfoServidor desta conexao, atualizado.
     * @throws ISDException 14: desconectado; 18: timeout; 261: resposta invalida.
     */
    ISDInfoServidor consultarInfoServidor() throws ISDException;

    /**
     * Transmite dados para a aplicacao remota.
     *
     * @param bufTx: dados a enviar.
     * @throws ISDException 38: buffer nulo; 21: acima do maximo do servidor; 14: desconectado;
     * 18: timeout; 22: timeout aguardando a confirmacao.
     */
    void transmitir(byte[] bufTx) throws ISDException;

    /**
     * Transmite dados com uma area de reinicio.
     *
     * @param bufTx: dados a enviar (pode ser nulo).
     * @param bufReinicio: area de reinicio (pode ser nula).
     * @throws ISDException 28: sem dados e sem area de reinicio; os de transmitir.
     */
    void transmitirAreaReinicio(byte[] bufTx, byte[] bufReinicio) throws ISDException;

    /**
     * Obtem a area de reinicio da ultima resposta.
     *
     * @return copia da area de reinicio.
     * @throws ISDException 28: nenhuma area de reinicio.
     */
    byte[] obterAreaReinicio() throws ISDException;

    /**
     * Recebe um bloco da resposta da aplicacao remota.
     *
     * @return dados, status (0: ha mais blocos; 15: ultimo; 16: reinicio) e codigo de retorno da
     * aplicacao.
     * @throws ISDException 14: desconectado; 17: timeout.
     */
    ISDPAStatusRecepcao receber() throws ISDException;

    /**
     * Verifica se ha dados aguardando leitura.
     *
     * @return 1 se ha dados, 0 se nao ha.
     * @throws ISDException 261: erro na conexao.
     */
    int consultarDadosDisponiveis() throws ISDException;

    /**
     * Encerra a transacao e a conexao; sem efeito se ja encerrada.
     *
     * @throws ISDException
     */
    void desconectarTransacao() throws ISDException;
}
