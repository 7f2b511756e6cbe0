package isdd.interno;

import isdd.util.ISDException;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Uma conexao TCP com o servidor ISD. Cada mensagem comeca pelo seu tamanho (lL, 4 bytes).
 */
public class ISDTCP {

    private Socket m_socket;
    private DataInputStream m_disEntrada;
    private OutputStream m_osSaida;

    /**
     * Conecta ao servidor.
     *
     * @param ip: endereco numerico do servidor.
     * @param port: porta do servidor.
     * @param timeoutConnect: timeout da conexao, em segundos.
     * @throws IOException: conexao recusada ou sem resposta.
     */
    public ISDTCP(String ip, int port, int timeoutConnect) throws IOException {
        m_socket = new Socket();
        try {
            m_socket.connect(new InetSocketAddress(ip, port), timeoutConnect * 1000);
            m_disEntrada = new DataInputStream(new BufferedInputStream(m_socket.getInputStream()));
            m_osSaida = m_socket.getOutputStream();
        } catch (IOException erro) {
            desconectar();
            throw erro;
        }
    }

    /**
     * Envia uma mensagem completa, ja com o lL no inicio.
     */
    public void transmitir(byte[] byDados) throws IOException {
        m_osSaida.write(byDados);
        m_osSaida.flush();
    }

    /**
     * Recebe uma mensagem.
     *
     * @param timeout: em segundos.
     * @return os lL bytes da mensagem, a partir do codigo de resposta.
     * @throws java.net.SocketTimeoutException: o tempo acabou.
     * @throws ISDException 256: o servidor fechou a conexao.
     */
    public byte[] receber(int timeout) throws IOException, ISDException {
        m_socket.setSoTimeout(timeout * 1000);
        try {
            byte[] byMsg = new byte[m_disEntrada.readInt()];
            m_disEntrada.readFully(byMsg);
            return byMsg;
        } catch (EOFException erro) {
            throw new ISDException("conexao encerrada pelo servidor", "ISDTCP.receber", 256, 0);
        }
    }

    /**
     * @return quantos bytes aguardam leitura.
     */
    public int verificarDadosDisponiveis() throws IOException {
        return m_disEntrada.available();
    }

    /**
     * Fecha a conexao; erros sao ignorados.
     */
    public void desconectar() {
        try {
            m_socket.close();
        } catch (IOException erro) {
            // ignora
        }
    }
}
