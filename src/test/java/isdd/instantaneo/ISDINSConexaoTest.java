/*
 * Exercises the IISDINSConexao objects built by ISDINSFactory, with traffic passing through the
 * shared Intermediario before reaching the server on the next port. Each test opens its own
 * connection and checks several things: the server info values, the echo of transmitted bytes, the
 * fields written into captured 0x03 requests, and the numeric codes carried by ISDException. Some
 * tests set a filter on the Intermediario to rewrite server replies and provoke specific error
 * codes.
 */
package isdd.instantaneo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import isdd.Intermediario;
import isdd.TesteComSubstituto;
import isdd.interno.ISDApi;
import isdd.interno.ISDAplic;
import isdd.util.ISDException;
import isdd.util.ISDInfoServidor;

import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * O Instantaneo pela fabrica, contra o substituto; o intermediario fica na porta do
 * isd.properties e o substituto na seguinte.
 */
class ISDINSConexaoTest extends TesteComSubstituto {

    /**
     * The Intermediario is static and shared, so a filter left by codigoDeErroDaRecepcao or
     * respostaDeTamanhoErrado would otherwise keep rewriting replies in later tests.
     */
    @BeforeEach
    void repassarTudo() {
        s_intermediario.m_filtro = Intermediario.REPASSA;
    }

    private static IISDINSConexao conectar(String strAplic) throws ISDException {
        return ISDINSFactory.criarObjeto("TesteINS", 4).conectarTransacao(strAplic);
    }

    /**
     * Fails the test when nothing is thrown or the throwable is not an ISDException; otherwise the
     * code is returned so each case compares plain numbers.
     */
    private static int codigoErro(org.junit.jupiter.api.function.Executable chamada) {
        return assertThrows(ISDException.class, chamada).getCodigoErro();
    }

    @Test
    void conectarEConsultarInfoServidor() throws Exception {
        IISDINSConexao conn = conectar("H805");
        ISDInfoServidor info = conn.consultarInfoServidor();
        // The server pads the name to 32 bytes with spaces, hence the trim; the expected numbers
        // match the limits and timeouts it reports.
        assertEquals("ServidorISD substituto", info.getNomeServidor().trim());
        assertEquals(4096, info.getTamMaxMensagem());
        assertEquals(1, info.getTimeoutHost());
        assertEquals(1, info.getTimeoutConfirmacao());
        assertEquals(2, info.getTimeoutRede());
        conn.desconectarTransacao();
    }

    @Test
    void transmitirEReceber() throws Exception {
        IISDINSConexao conn = conectar("H805");
        // Cp037 is EBCDIC; the server queues the data of each transmission and returns it on the
        // next receive, so receber must give back exactly these bytes.
        byte[] bufTx = "ABC123".getBytes("Cp037");
        conn.transmitir(bufTx);
        assertArrayEquals(bufTx, conn.receber());
        conn.desconectarTransacao();
    }

    @Test
    void roteadorCICS() throws Exception {
        IISDINSConexao conn = conectar("H805");
        conn.setIdHeader("AB");
        conn.setPerifericoRoteadorCICS("XY");
        conn.setIdPeriferico('Z');
        byte[] bufTx = "DADOS".getBytes("Cp037");
        conn.transmitirRoteadorCICS(bufTx);

        // Offsets count past the 10-byte message header: the header id at 18 and the router
        // peripheral at 32 are padded to three characters ("AB" becomes "AB "), and the
        // one-character peripheral id sits at 29.
        byte[] byPedido = s_intermediario.ultimoPedido(0x03);
        assertEquals("AB ", new String(byPedido, 10 + 18, 3, "Cp037"));
        assertEquals("Z", new String(byPedido, 10 + 29, 1, "Cp037"));
        assertEquals("XY ", new String(byPedido, 10 + 32, 3, "Cp037"));
        ISDINSRoteadorCICS objRx = conn.receberRoteadorCICS();
        assertEquals(0, objRx.getCodRetornoTransacao());
        assertArrayEquals(bufTx, objRx.getBufferRx());
        conn.desconectarTransacao();
    }

    @Test
    void dadosDisponiveisETimeoutDeRecepcao() throws Exception {
        IISDINSConexao conn = conectar("H805");
        // nada a receber: o substituto segura o pedido ate a proxima transmissao
        assertEquals(17, codigoErro(conn::receber));
        // The receive request from the timed-out call is still pending on the server, so the
        // transmission below is answered at once and one message is already waiting.
        assertEquals(0, conn.consultarDadosDisponiveis());
        byte[] bufTx = "X".getBytes("Cp037");
        conn.transmitir(bufTx);
        assertEquals(1, conn.consultarDadosDisponiveis());
        assertArrayEquals(bufTx, conn.receber());
        conn.desconectarTransacao();
    }

    @Test
    void desconectarTransacao() throws Exception {
        // A distinct application name lets aguardarLog match this connection's disconnect line.
        // Every call after disconnecting must fail with 14, and a second desconectarTransacao must
        // not throw.
        IISDINSConexao conn = conectar("DESC");
        conn.desconectarTransacao();
        assertTrue(s_substituto.aguardarLog("desconecta DESC"));
        assertEquals(14, codigoErro(() -> conn.transmitir(new byte[1])));
        assertEquals(14, codigoErro(conn::receber));
        assertEquals(14, codigoErro(() -> conn.transmitirRoteadorCICS(new byte[1])));
        assertEquals(14, codigoErro(conn::receberRoteadorCICS));
        assertEquals(14, codigoErro(conn::consultarInfoServidor));
        conn.desconectarTransacao();
    }

    @Test
    void codigoDeErroDaRecepcao() throws Exception {
        // Pairs of {value written at offset 2 of the 0xF4 reply, expected code}: 256 maps to 17,
        // 258 to 39, and any other value such as 99 comes through unchanged.
        int[][] aiCasos = {{256, 17}, {258, 39}, {99, 99}};
        for (int[] caso : aiCasos) {
            s_intermediario.m_filtro = Intermediario.alterar(0xF4, 2, caso[0]);
            IISDINSConexao conn = conectar("H805");
            conn.transmitir(new byte[1]);
            assertEquals(caso[1], codigoErro(conn::receber));
            // a conexao foi encerrada
            assertEquals(14, codigoErro(conn::receber));
        }
    }

    @Test
    void respostaDeTamanhoErrado() throws Exception {
        // Rewriting offset 6 of the 0x83 reply to 24 makes transmitir fail with 261.
        s_intermediario.m_filtro = Intermediario.alterar(0x83, 6, 24);
        IISDINSConexao conn = conectar("H805");
        assertEquals(261, codigoErro(() -> conn.transmitir(new byte[1])));
    }

    @Test
    void bufferNuloOuAcimaDoMaximo() throws Exception {
        IISDINSConexao conn = conectar("H805");
        assertEquals(38, codigoErro(() -> conn.transmitir(null)));
        assertEquals(38, codigoErro(() -> conn.transmitirRoteadorCICS(null)));
        // 4097 is one byte over the 4096 maximum reported by the server, so it is rejected with 21
        // before anything is sent.
        assertEquals(21, codigoErro(() -> conn.transmitir(new byte[4097])));
        assertEquals(21, codigoErro(() -> conn.transmitirRoteadorCICS(new byte[4097])));
        conn.desconectarTransacao();
    }

    @Test
    void headerEPerifericoDeUmATresCaracteres() throws Exception {
        IISDINSConexao conn = conectar("H805");
        // Null, empty and four-character values all fail with -21; a one-character value is
        // accepted and padded with spaces to three.
        for (String strValor : Arrays.asList(null, "", "ABCD")) {
            assertEquals(-21, codigoErro(() -> conn.setIdHeader(strValor)));
            assertEquals(-21, codigoErro(() -> conn.setPerifericoRoteadorCICS(strValor)));
        }
        conn.setIdHeader("A");
        assertEquals("A  ", conn.getIdHeader());
        conn.desconectarTransacao();
    }

    @Test
    void conexaoRecusada() throws Exception {
        ISDApi objIsdapi = new ISDApi();
        objIsdapi.leArqConfiguracao();
        ISDAplic aplic = objIsdapi.criarAplic("TesteINS", 4);
        // Binding to port 0 picks a free port, and closing the socket right away leaves nothing
        // listening there, so the connect attempt is refused and reported as 261.
        try (ServerSocket livre = new ServerSocket(0)) {
            aplic.setPortISDServ(livre.getLocalPort());
        }
        assertEquals(261, codigoErro(() -> new ISDINS(aplic).conectarTransacao("H805")));
    }
}
