package isdd;

import isdd.interno.ISDApi;
import isdd.util.ISDException;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Para os testes: fica entre os clientes e o substituto, guarda cada mensagem dos clientes e
 * passa cada resposta por um filtro, que a repassa, altera, segura ou descarta.
 */
public class Intermediario implements AutoCloseable {

    /**
     * Recebe cada resposta do servidor (sem o lL) e decide o que vai ao cliente.
     */
    public interface Filtro {
        void resposta(byte[] byMsg, Conexao conexao) throws IOException;
    }

    /**
     * Os dois lados de uma conexao repassada.
     */
    public static class Conexao {
        private final DataOutputStream m_dosCliente;
        private final DataOutputStream m_dosServidor;

        Conexao(Socket cliente, Socket servidor) throws IOException {
            m_dosCliente = new DataOutputStream(cliente.getOutputStream());
            m_dosServidor = new DataOutputStream(servidor.getOutputStream());
        }

        public void paraCliente(byte[] byMsg) throws IOException {
            enviar(m_dosCliente, byMsg);
        }

        public void paraServidor(byte[] byMsg) throws IOException {
            enviar(m_dosServidor, byMsg);
        }

        private static synchronized void enviar(DataOutputStream dos, byte[] byMsg) throws IOException {
            dos.writeInt(byMsg.length);
            dos.write(byMsg);
            dos.flush();
        }
    }

    public static final Filtro REPASSA = (byMsg, conexao) -> conexao.paraCliente(byMsg);

    /**
     * Filtro que grava o inteiro na posicao das respostas com este codigo.
     */
    public static Filtro alterar(int iCodigo, int iPosicao, int iValor) {
        return (byMsg, conexao) -> {
            if (byMsg[0] == (byte) iCodigo) {
                ByteBuffer.wrap(byMsg).putInt(iPosicao, iValor);
            }
            conexao.paraCliente(byMsg);
        };
    }

    /**
     * Filtro que descarta as respostas com este codigo.
     */
    public static Filtro descartar(int iCodigo) {
        return (byMsg, conexao) -> {
            if (byMsg[0] != (byte) iCodigo) {
                conexao.paraCliente(byMsg);
            }
        };
    }

    /**
     * Porta do substituto e filtro das conexoes seguintes.
     */
    public volatile int m_iPortaDestino;
    public volatile Filtro m_filtro = REPASSA;

    /**
     * Mensagens dos clientes, sem o lL.
     */
    public final List<byte[]> m_pedidos = Collections.synchronizedList(new ArrayList<>());

    private final ServerSocket m_servidor;

    /**
     * A porta do isd.properties, onde o intermediario fica.
     */
    public static int portaDoIsdProperties() throws ISDException {
        ISDApi objIsdapi = new ISDApi();
        objIsdapi.leArqConfiguracao();
        return objIsdapi.getPortISDServ();
    }

    public Intermediario(int iPorta, int iPortaDestino) throws IOException {
        m_iPortaDestino = iPortaDestino;
        m_servidor = new ServerSocket(iPorta, 50, InetAddress.getLoopbackAddress());
        iniciar(() -> {
            while (true) {
                Socket cliente = m_servidor.accept();
                Socket servidor = new Socket(InetAddress.getLoopbackAddress(), m_iPortaDestino);
                Conexao conexao = new Conexao(cliente, servidor);
                Filtro filtro = m_filtro;
                iniciar(() -> repassar(servidor, byMsg -> filtro.resposta(byMsg, conexao), cliente));
                iniciar(() -> repassar(cliente, byMsg -> {
                    m_pedidos.add(byMsg);
                    conexao.paraServidor(byMsg);
                }, servidor));
            }
        });
    }

    private interface Tarefa {
        void executar() throws IOException;
    }

    private interface Destino {
        void enviar(byte[] byMsg) throws IOException;
    }

    private static void iniciar(Tarefa tarefa) {
        Thread thread = new Thread(() -> {
            try {
                tarefa.executar();
            } catch (IOException erro) {
                // conexao encerrada
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Le as mensagens de um lado ate o fim e fecha o outro.
     */
    private static void repassar(Socket origem, Destino destino, Socket outro) throws IOException {
        try (outro) {
            DataInputStream dis = new DataInputStream(new BufferedInputStream(origem.getInputStream()));
            while (true) {
                byte[] byMsg = new byte[dis.readInt()];
                dis.readFully(byMsg);
                destino.enviar(byMsg);
            }
        }
    }

    /**
     * O ultimo pedido do cliente com este codigo.
     */
    public byte[] ultimoPedido(int iCodigo) {
        synchronized (m_pedidos) {
            for (int i = m_pedidos.size() - 1; i >= 0; i--) {
                if (m_pedidos.get(i)[0] == (byte) iCodigo) {
                    return m_pedidos.get(i);
                }
            }
        }
        return null;
    }

    public void close() throws IOException {
        m_servidor.close();
    }
}
