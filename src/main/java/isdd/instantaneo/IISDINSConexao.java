/*
 * Declares what one Instantaneo transaction connection offers: plain and CICS-router sending and
 * receiving, a server-information query, a count of pending data, disconnection, and get/set pairs
 * for the header identifier, the CICS router peripheral and the one-character peripheral
 * identifier.
 */
package isdd.instantaneo;

import isdd.util.ISDException;
import isdd.util.ISDInfoServidor;

/**
 * Conexao com uma transacao pelo servico Instantaneo. Metodos documentados em ISDINSConexao.
 */
public interface IISDINSConexao {

    void transmitir(byte[] bufTx) throws ISDException;

    byte[] receber() throws ISDException;

    void transmitirRoteadorCICS(byte[] bufTx) throws ISDException;

    ISDINSRoteadorCICS receberRoteadorCICS() throws ISDException;

    ISDInfoServidor consultarInfoServidor() throws ISDException;

    int consultarDadosDisponiveis() throws ISDException;

    void desconectarTransacao() throws ISDException;

    void setIdHeader(String header) throws ISDException;

    String getIdHeader();

    void setPerifericoRoteadorCICS(String perifericoCICS) throws ISDException;

    String getPerifericoRoteadorCICS();

    void setIdPeriferico(char idPeriferico) throws ISDException;

    char getIdPeriferico();
}
