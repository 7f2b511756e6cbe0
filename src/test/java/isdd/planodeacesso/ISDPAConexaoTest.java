/*
 * Exercises the IISDPAConexao objects built by ISDPAFactory through the shared Intermediario. The
 * default destination is the echoing server on the next port, and a second server that also
 * confirms each transmission runs one port above it. The echo comes back in blocks of at most 100
 * bytes: status 0 for a non-final block, 15 for the final one and 16 when the final block returns
 * a restart area. Tests inspect flag bits at offset 26 of captured 0x03 requests, as well as the
 * restart area and the signature that follow. Other tests reorder, duplicate or drop replies
 * through the filter.
 */
package isdd.planodeacesso;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import isdd.Intermediario;
import isdd.Substituto;
import isdd.TesteComSubstituto;
import isdd.util.ISDException;
import isdd.util.ISDInfoServidor;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * O Plano de Acesso pela fabrica, contra o substituto; o intermediario fica na porta do
 * isd.properties, o substituto na seguinte e o substituto com confirmacao na outra.
 */
class ISDPAConexaoTest extends TesteComSubstituto {

    static Substituto s_substitutoConfirmacao;

    @BeforeAll
    static void iniciarConfirmacao() throws Exception {
        s_substitutoConfirmacao = new Substituto("confirmacao", String.valueOf(s_iPorta + 2));
    }

    @AfterAll
    static void pararConfirmacao() throws Exception {
        s_substitutoConfirmacao.close();
    }

    /**
     * Some tests redirect traffic to the confirming server, so the destination port is reset along
     * with the filter before each test.
     */
    @BeforeEach
    void repassarTudo() {
        s_intermediario.m_filtro = Intermediario.REPASSA;
        s_intermediario.m_iPortaDestino = s_iPorta + 1;
    }

    private static IISDPAConexao conectar() throws ISDException {
        return ISDPAFactory.criarObjeto("TstJava").conectarTransacao("SBAT0735");
    }

    private static int codigoErro(Executable chamada) {
        return assertThrows(ISDException.class, chamada).getCodigoErro();
    }

    private static byte[] texto(String strTexto) throws Exception {
        return strTexto.getBytes("Cp037");
    }

    /**
     * Recebe um bloco e confere status, codigo de retorno e dados.
     */
    private static void receber(IISDPAConexao conn, int iStatus, byte[] bufEsperado) throws Exception {
        // Every case here expects application return code 0; only status and data vary.
        ISDPAStatusRecepcao objRx = conn.receber();
        assertEquals(iStatus, objRx.getStatusRecepcao());
        assertEquals(0, objRx.getCodRetornoAplicacao());
        assertArrayEquals(bufEsperado, objRx.getBufferRx());
    }

    @Test
    void conectarEConsultarInfoServidor() throws Exception {
        IISDPAConexao conn = conectar();
        ISDInfoServidor info = conn.consultarInfoServidor();
        assertEquals("ServidorISD substituto", info.getNomeServidor().trim());
        assertEquals(4096, info.getTamMaxMensagem());
        assertEquals(2, info.getTimeoutRede());
        conn.desconectarTransacao();
    }

    @Test
    void transmitirEReceberEmBlocos() throws Exception {
        IISDPAConexao conn = conectar();
        // 250 bytes become ceil(250/100) = 3 blocks of 100, 100 and 50 bytes, with statuses 0, 0
        // and 15.
        byte[] bufTx = new byte[250];
        Arrays.fill(bufTx, (byte) 0xC1);
        conn.transmitir(bufTx);
        receber(conn, 0, Arrays.copyOfRange(bufTx, 0, 100));
        receber(conn, 0, Arrays.copyOfRange(bufTx, 100, 200));
        receber(conn, 15, Arrays.copyOfRange(bufTx, 200, 250));
        conn.desconectarTransacao();
    }

    @Test
    void areaDeReinicio() throws Exception {
        IISDPAConexao conn = conectar();
        // Before any restart area has been exchanged, both reading it and sending one fail with
        // 28, even with null arguments.
        assertEquals(28, codigoErro(conn::obterAreaReinicio));
        assertEquals(28, codigoErro(() -> conn.transmitirAreaReinicio(null, null)));

        byte[] bufTx = texto("DADOS");
        byte[] bufReinicio = texto("REINICIO");
        conn.transmitirAreaReinicio(bufTx, bufReinicio);
        // Bit 0x10 at offset 26 of the request data marks the restart area, and its 8 bytes start
        // at offset 84.
        byte[] byPedido = s_intermediario.ultimoPedido(0x03);
        assertEquals(0x10, byPedido[10 + 26] & 0x10);
        assertArrayEquals(bufReinicio, Arrays.copyOfRange(byPedido, 10 + 84, 10 + 84 + 8));
        // The echo ends in a block carrying the area back with status 16; after that,
        // obterAreaReinicio returns those same bytes.
        receber(conn, 16, bufTx);
        assertArrayEquals(bufReinicio, conn.obterAreaReinicio());

        // chamada de restart: bloco 0xF3 com a area e sem texto, sem pedido de recepcao depois
        receber(conn, 15, new byte[0]);
        // The next receive sent a restart call: block type 0xF3 at offset 56, with mask 0x18
        // showing the area bit set and the text bit clear. assertSame proves no request followed
        // it.
        byPedido = s_intermediario.ultimoPedido(0x03);
        assertEquals(0xF3, byPedido[10 + 56] & 0xFF);
        assertEquals(0x10, byPedido[10 + 26] & 0x18);
        assertArrayEquals(bufReinicio, Arrays.copyOfRange(byPedido, 10 + 84, 10 + 84 + 8));
        assertSame(byPedido, s_intermediario.m_pedidos.get(s_intermediario.m_pedidos.size() - 1));

        // After the restart the connection behaves normally again: a plain transmission is echoed
        // as a single final block.
        conn.transmitir(bufTx);
        receber(conn, 15, bufTx);
        conn.desconectarTransacao();
    }

    @Test
    void assinaturaDoSistemaDeSeguranca() throws Exception {
        // 30 bytes, matching offsets 86 to 116 of the request. The clone keeps byAssinatura as an
        // untouched reference copy.
        byte[] byAssinatura = texto("ASSINATURA DO SISTEMA SEGURANC");
        ISDPAConexaoSistemaSeguranca connSeg = new ISDPAConexaoSistemaSeguranca(byAssinatura.clone());
        IISDPAConexao conn = ISDPAFactory.criarObjeto("TstJava").conectarTransacao("SBAT0735", connSeg);
        byte[] bufTx = texto("DADOS");
        conn.transmitir(bufTx);
        byte[] byPedido = s_intermediario.ultimoPedido(0x03);
        assertEquals(0x20, byPedido[10 + 26] & 0x20);
        assertArrayEquals(byAssinatura, Arrays.copyOfRange(byPedido, 10 + 86, 10 + 116));
        // Taken before receiving, so that assertNotSame shows the reply replaced the array instead
        // of reusing it.
        byte[] byEnviada = connSeg.getAssinatura();
        receber(conn, 15, bufTx);
        // a assinatura e a validade (ValidSignatureLimit) vieram da resposta
        assertNotSame(byEnviada, connSeg.getAssinatura());
        assertArrayEquals(byAssinatura, connSeg.getAssinatura());
        assertEquals(60, connSeg.getValidade());
        conn.desconectarTransacao();

        IISDPAConexao connSemSeg = conectar();
        connSemSeg.transmitir(bufTx);
        // Without a security object the 0x20 flag stays clear.
        assertEquals(0, s_intermediario.ultimoPedido(0x03)[10 + 26] & 0x20);
        connSemSeg.desconectarTransacao();
    }

    @Test
    void dadosDisponiveisETimeoutDeRecepcao() throws Exception {
        IISDPAConexao conn = conectar();
        assertEquals(17, codigoErro(conn::receber));
        assertEquals(0, conn.consultarDadosDisponiveis());
        byte[] bufTx = texto("X");
        conn.transmitir(bufTx);
        assertEquals(1, conn.consultarDadosDisponiveis());
        receber(conn, 15, bufTx);
        conn.desconectarTransacao();
    }

    @Test
    void desconectarTransacao() throws Exception {
        // The name differs from the one used by the instantaneo test, so aguardarLog matches this
        // connection's disconnect.
        IISDPAConexao conn = ISDPAFactory.criarObjeto("TstJava").conectarTransacao("DESCPA");
        conn.desconectarTransacao();
        assertTrue(s_substituto.aguardarLog("desconecta DESCPA"));
        assertEquals(14, codigoErro(() -> conn.transmitir(new byte[1])));
        assertEquals(14, codigoErro(conn::receber));
        assertEquals(14, codigoErro(conn::consultarInfoServidor));
        conn.desconectarTransacao();
    }

    @Test
    void respostaDeOutraSequenciaEDescartada() throws Exception {
        // Before each 0xF4 reply, a copy is sent with the sequence number at offset 18 raised by
        // one and the last byte zeroed. The client must discard it and deliver only the genuine
        // reply.
        s_intermediario.m_filtro = (byMsg, conexao) -> {
            if (byMsg[0] == (byte) 0xF4) {
                byte[] byOutra = byMsg.clone();
                ByteBuffer.wrap(byOutra).putInt(10 + 8, ByteBuffer.wrap(byMsg).getInt(10 + 8) + 1);
                byOutra[byOutra.length - 1] = 0;
                conexao.paraCliente(byOutra);
            }
            conexao.paraCliente(byMsg);
        };
        IISDPAConexao conn = conectar();
        byte[] bufTx = texto("DADOS");
        conn.transmitir(bufTx);
        receber(conn, 15, bufTx);
        conn.desconectarTransacao();
    }

    @Test
    void blocosForaDeOrdem() throws Exception {
        // A one-element array lets the lambda change the held block. An empty array marks that
        // block 1 has already been released.
        byte[][] abyPrimeiro = new byte[1][];
        s_intermediario.m_filtro = (byMsg, conexao) -> {
            if (byMsg[0] == (byte) 0xF4 && abyPrimeiro[0] == null) {
                // segura o bloco 1 e pede o bloco 2, que vai antes
                abyPrimeiro[0] = byMsg;
                // Holds block 1 and sends the server its own 0x04 receive request, echoing the
                // protocol byte, so block 2 is produced next.
                conexao.paraServidor(new byte[] {0x04, byMsg[1], 0, 0, 0, 0, 0, 0, 0, 0});
            } else if (byMsg[0] == (byte) 0xF4 && abyPrimeiro[0].length > 0) {
                // Block 2 reaches the client before block 1, yet receber must still return 100
                // bytes of 0xC1 with status 0 first.
                conexao.paraCliente(byMsg);
                conexao.paraCliente(abyPrimeiro[0]);
                abyPrimeiro[0] = new byte[0];
            } else {
                conexao.paraCliente(byMsg);
            }
        };
        IISDPAConexao conn = conectar();
        byte[] bufTx = new byte[150];
        Arrays.fill(bufTx, 0, 100, (byte) 0xC1);
        Arrays.fill(bufTx, 100, 150, (byte) 0xC2);
        conn.transmitir(bufTx);
        receber(conn, 0, Arrays.copyOfRange(bufTx, 0, 100));
        receber(conn, 15, Arrays.copyOfRange(bufTx, 100, 150));
        conn.desconectarTransacao();
    }

    @Test
    void codigoDeErroDaRecepcao() throws Exception {
        // The same injected values map to different codes than in the instantaneo test: 256 gives
        // 8, 258 gives 39, 99 gives 255. The connection then fails with 14.
        int[][] aiCasos = {{256, 8}, {258, 39}, {99, 255}};
        for (int[] caso : aiCasos) {
        s_intermediario.m_filtro = Intermediario.alterar(0xF4, 2, caso[0]);
            IISDPAConexao conn = conectar();
            conn.transmitir(new byte[1]);
            assertEquals(caso[1], codigoErro(conn::receber));
            assertEquals(14, codigoErro(conn::receber));
        }
    }

    @Test
    void timeoutsDaTransmissao() throws Exception {
        // Dropping the 0x83 transmit reply makes transmitir fail with 18.
        s_intermediario.m_filtro = Intermediario.descartar(0x83);
        IISDPAConexao conn = conectar();
        assertEquals(18, codigoErro(() -> conn.transmitir(new byte[1])));

        // Redirected before connecting, so connConf goes to the confirming server; dropping its
        // 0xF3 confirmation yields 22.
        s_intermediario.m_iPortaDestino = s_iPorta + 2;
        s_intermediario.m_filtro = Intermediario.descartar(0xF3);
        IISDPAConexao connConf = conectar();
        assertEquals(22, codigoErro(() -> connConf.transmitir(new byte[1])));
    }

    @Test
    void transmitirComConfirmacao() throws Exception {
        // On this server every transmission gets a 0x83 reply followed by a 0xF3 confirmation; the
        // echo still arrives later as a normal final block.
        s_intermediario.m_iPortaDestino = s_iPorta + 2;
        IISDPAConexao conn = conectar();
        byte[] bufTx = texto("DADOS");
        conn.transmitir(bufTx);
        // a confirmacao 0xF3 ja foi lida pela transmissao
        assertEquals(0, conn.consultarDadosDisponiveis());
        receber(conn, 15, bufTx);
        conn.desconectarTransacao();
    }
}
