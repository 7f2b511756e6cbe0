/*
 * SUBSTITUTO (stand-in) do servidor ISD e das transacoes do mainframe por tras dele, que nao
 * estao disponiveis aqui. Nao e o servidor real: atende as mensagens que as conexoes
 * ISDINSConexao e ISDPAConexao enviam, e a sua aplicacao remota devolve (eco) os dados de cada
 * transmissao na recepcao seguinte.
 *
 * Uso, no diretorio do isd.properties:  java stubs/ServidorISD.java [confirmacao] [porta]
 * Escuta em 127.0.0.1 na porta PortISDServ do isd.properties (ou na porta dada); com
 * "confirmacao", cada transmissao e confirmada (0x83 e depois 0xF3).
 * Plano de acesso: o eco de uma transmissao com area de reinicio termina num bloco 0xF3 (status 16)
 * que a devolve; a chamada de restart (bloco 0xF3 sem texto) tem resposta logo, sem pedido de
 * recepcao: o seu eco, num bloco 0xF1 sem area de reinicio.
 */

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

public class ServidorISD implements Runnable {

    /**
     * Timeouts informados aos clientes, em segundos.
     */
    static final int TMO_HOST = 1;
    static final int TMO_CONF = 1;
    static final int TMO_REDE = 2;

    /**
     * Tamanho maximo dos dados de uma transmissao.
     */
    static final int TAM_MAX_MENSAGEM = 4096;

    /**
     * Dados de cada bloco do plano de acesso; uma resposta maior vai em varios blocos.
     */
    static final int TAM_BLOCO = 100;

    static final Charset EBCDIC = Charset.forName("Cp037");
    static final AtomicInteger s_iContadorBCONN = new AtomicInteger();
    static boolean s_bConfirmacao = false;

    private Socket m_socket;
    private DataOutputStream m_dosSaida;
    private int m_iBCONN = s_iContadorBCONN.incrementAndGet();
    private int m_iBCONNid = (int) System.nanoTime();
    private byte m_byProtocolo;
    private String m_strAplRemota = "";

    /**
     * Respostas da aplicacao remota ainda nao pedidas, e pedidos de recepcao sem resposta.
     */
    private ArrayDeque<byte[]> m_filaRespostas = new ArrayDeque<>();
    private int m_iRecepcoesPendentes = 0;

    ServidorISD(Socket socket) {
        m_socket = socket;
    }

    public static void main(String[] args) throws IOException {
        Properties prop = new Properties();
        try (FileInputStream fis = new FileInputStream("isd.properties")) {
            prop.load(fis);
        }
        int iPorta = Integer.parseInt(prop.getProperty("PortISDServ").trim());
        for (String arg : args) {
            if (arg.equals("confirmacao")) {
                s_bConfirmacao = true;
            } else {
                iPorta = Integer.parseInt(arg);
            }
        }
        ServerSocket servidor = new ServerSocket(iPorta, 100, InetAddress.getLoopbackAddress());
        System.out.println("ServidorISD (substituto) em 127.0.0.1:" + iPorta
                + (s_bConfirmacao ? ", com confirmacao" : ""));
        while (true) {
            new Thread(new ServidorISD(servidor.accept())).start();
        }
    }

    /**
     * Atende um cliente ate a desconexao.
     */
    public void run() {
        try (Socket socket = m_socket) {
            DataInputStream disEntrada = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            m_dosSaida = new DataOutputStream(socket.getOutputStream());
            while (true) {
                byte[] byMsg = new byte[disEntrada.readInt()];
                disEntrada.readFully(byMsg);
                m_byProtocolo = byMsg[1];
                byte[] byDados = Arrays.copyOfRange(byMsg, 10, byMsg.length);
                switch (byMsg[0]) {
                case 0x02:
                    log("info");
                    enviar((byte) 0x82, info());
                    break;
                case 0x01:
                    m_strAplRemota = new String(byDados, 110, 8, StandardCharsets.US_ASCII).replace("\0", "");
                    log("conecta " + m_strAplRemota);
                    enviar((byte) 0x81, ByteBuffer.allocate(25).putInt(0).putInt(m_iBCONN).putInt(m_iBCONNid)
                            .put((byte) (s_bConfirmacao ? 1 : 0)).putInt(TMO_HOST).putInt(TMO_CONF).putInt(TMO_REDE).array());
                    break;
                case 0x03:
                    transmissao(byDados);
                    break;
                case 0x04:
                    log("recebe");
                    m_iRecepcoesPendentes++;
                    responderPendentes();
                    break;
                case 0x05:
                    log("desconecta " + m_strAplRemota);
                    return;
                default:
                    log("mensagem ignorada, codigo " + byMsg[0]);
                }
            }
        } catch (IOException erro) {
            log("conexao encerrada");
        }
    }

    /**
     * Resposta da consulta de informacoes (63 bytes).
     */
    private byte[] info() {
        byte[] byNome = Arrays.copyOf("ServidorISD substituto".getBytes(StandardCharsets.US_ASCII), 32);
        Arrays.fill(byNome, 22, 32, (byte) ' ');
        return ByteBuffer.allocate(63).putInt(TMO_HOST).putInt(TMO_CONF).putInt(TMO_REDE).putInt(TAM_MAX_MENSAGEM)
                .put((byte) 0).putInt(1).put((byte) 1).put((byte) 0).putInt(1).putShort((short) 0)
                .put((byte) '1').put((byte) 0).put(byNome).array();
    }

    /**
     * Confirma uma transmissao e guarda o eco da aplicacao remota.
     */
    private void transmissao(byte[] byDados) throws IOException {
        if (byDados[13] == 1) {
            transmissaoInstantaneo(byDados);
        } else {
            transmissaoPlanoAcesso(byDados);
        }
        enviar((byte) 0x83, ByteBuffer.allocate(25).putInt(m_iBCONN).putInt(m_iBCONNid).putInt(0).put((byte) 0)
                .putInt(TMO_HOST).putInt(TMO_CONF).putInt(TMO_REDE).array());
        if (s_bConfirmacao) {
            enviar((byte) 0xF3, ByteBuffer.allocate(12).putInt(m_iBCONN).putInt(m_iBCONNid).putInt(0).array());
        }
        responderPendentes();
    }

    /**
     * Instantaneo: forma simples (dados a partir de 31) ou do Roteador CICS (opcao 'N' e seis
     * brancos EBCDIC, dados a partir de 45).
     */
    private void transmissaoInstantaneo(byte[] byDados) {
        boolean bRoteador = byDados.length >= 45 && byDados[31] == 'N';
        for (int i = 35; bRoteador && i < 41; i++) {
            bRoteador = byDados[i] == 0x40;
        }
        int iInicio = bRoteador ? 45 : 31;
        log("transmite " + (bRoteador ? "roteador CICS " : "") + (byDados.length - iInicio) + " bytes");
        // resposta: 29 (simples) ou 43 (roteador) bytes fixos, 2 a menos que a transmissao, e os dados
        ByteBuffer resp = ByteBuffer.allocate(byDados.length - 2).putInt(m_iBCONN).putInt(m_iBCONNid).putInt(0)
                .put(byDados, 14, 7).putInt(m_iBCONN).putInt(m_iBCONNid).put((byte) 0xF0).put((byte) 0);
        if (bRoteador) {
            // codigo de retorno 0, periferico CICS, reservado e aplicacao remota (ASCII)
            byte[] byAplRemota = new String(byDados, 41, 4, EBCDIC).getBytes(StandardCharsets.US_ASCII);
            resp.put((byte) 0).put(byDados, 32, 9).put(byAplRemota);
        }
        m_filaRespostas.add(resp.put(byDados, iInicio, byDados.length - iInicio).array());
    }

    /**
     * Plano de acesso: le os headers HS, AC e TXT e guarda a resposta em blocos numerados.
     */
    private void transmissaoPlanoAcesso(byte[] byDados) {
        ByteBuffer tx = ByteBuffer.wrap(byDados);
        int iSequencia = tx.getInt(8);
        byte byFlags = byDados[26];
        tx.position(82);
        byte[] byAssinatura = null;
        int iValidade = 0;
        if ((byFlags & 0x20) != 0) {
            iValidade = tx.getShort(tx.position() + 2);
            byAssinatura = Arrays.copyOfRange(byDados, tx.position() + 4, tx.position() + 34);
            tx.position(tx.position() + 34);
        }
        byte[] byReinicio = (byFlags & 0x10) != 0 ? area(tx) : null;
        byte[] byTexto = (byFlags & 0x08) != 0 ? area(tx) : new byte[0];
        boolean bChamadaRestart = byDados[56] == (byte) 0xF3 && (byFlags & 0x08) == 0;
        log("transmite plano de acesso seq " + iSequencia + ", " + byTexto.length + " bytes"
                + (byAssinatura != null ? ", com assinatura" : "")
                + (byReinicio != null ? ", area de reinicio de " + byReinicio.length + " bytes" : "")
                + (bChamadaRestart ? ", chamada de restart" : ""));
        if (bChamadaRestart) {
            // responde ja, sem area de reinicio
            byReinicio = null;
            m_iRecepcoesPendentes++;
        }

        int iBlocos = Math.max(1, (byTexto.length + TAM_BLOCO - 1) / TAM_BLOCO);
        for (int iBloco = 1; iBloco <= iBlocos; iBloco++) {
            byte[] byParte = Arrays.copyOfRange(byTexto, (iBloco - 1) * TAM_BLOCO, Math.min(byTexto.length, iBloco * TAM_BLOCO));
            // a area de reinicio vai so no ultimo bloco, 0xF3
            byte[] byReinicioBloco = iBloco == iBlocos ? byReinicio : null;
            int iTam = 60 + 20 + (byAssinatura != null ? 34 : 0) + (byReinicioBloco != null ? 2 + byReinicioBloco.length : 0)
                    + 2 + byParte.length;
            byte byFlagsResp = (byte) (0x80 | 0x40 | 0x08 | (byAssinatura != null ? 0x20 : 0) | (byReinicioBloco != null ? 0x10 : 0));
            ByteBuffer resp = ByteBuffer.allocate(iTam);
            resp.putInt(m_iBCONN).putInt(m_iBCONNid).putInt(iSequencia).put(byDados, 14, 9).put((byte) 2)
                    .putShort((short) iTam).put(byFlagsResp).put(new byte[5]).putInt(m_iBCONN).putInt(m_iBCONNid)
                    .put((byte) 0).putInt(iSequencia).put(new byte[11])
                    .put((byte) (iBloco < iBlocos ? 0xF2 : byReinicioBloco != null ? 0xF3 : 0xF1)).put(String.format("%03d", iBloco).getBytes(EBCDIC))
                    .put(new byte[2]);
            // HA: codigo de retorno "00", nome da aplicacao e indicador de chaining que encerra a leitura
            resp.put((byte) 20).put((byte) 3).put("00".getBytes(EBCDIC)).put((byte) 0).put(byDados, 14, 8)
                    .put((byte) 0xF0).put(new byte[6]);
            if (byAssinatura != null) {
                resp.put((byte) 34).put((byte) 1).put((byte) 0).put((byte) iValidade).put(byAssinatura);
            }
            if (byReinicioBloco != null) {
                resp.putShort((short) (byReinicioBloco.length + 2)).put(byReinicioBloco);
            }
            resp.putShort((short) (byParte.length + 2)).put(byParte);
            m_filaRespostas.add(resp.array());
        }
    }

    /**
     * Le uma area precedida do seu tamanho + 2.
     */
    private static byte[] area(ByteBuffer tx) {
        byte[] byArea = new byte[tx.getShort() - 2];
        tx.get(byArea);
        return byArea;
    }

    /**
     * Responde os pedidos de recepcao pendentes enquanto houver resposta.
     */
    private void responderPendentes() throws IOException {
        while (m_iRecepcoesPendentes > 0 && !m_filaRespostas.isEmpty()) {
            enviar((byte) 0xF4, m_filaRespostas.poll());
            m_iRecepcoesPendentes--;
        }
    }

    /**
     * Envia uma mensagem: lL, codigo, protocolo, coderr 0, lLdados e os dados.
     */
    private void enviar(byte byCodigo, byte[] byDados) throws IOException {
        m_dosSaida.writeInt(10 + byDados.length);
        m_dosSaida.writeByte(byCodigo);
        m_dosSaida.writeByte(m_byProtocolo);
        m_dosSaida.writeInt(0);
        m_dosSaida.writeInt(byDados.length);
        m_dosSaida.write(byDados);
        m_dosSaida.flush();
    }

    private void log(String strTexto) {
        System.out.println("[BCONN " + m_iBCONN + "] " + strTexto);
    }
}
