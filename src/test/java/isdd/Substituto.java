package isdd;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Para os testes: roda um programa java na raiz do projeto, como o README; o substituto de
 * stubs/ fica rodando ate close.
 */
public class Substituto implements AutoCloseable {

    private final Process m_processo;
    private final File m_arqSaida;

    /**
     * Inicia "java stubs/ServidorISD.java args" e aguarda que escute.
     */
    public Substituto(String... args) throws Exception {
        List<String> comando = new ArrayList<>(Arrays.asList(java(), "stubs/ServidorISD.java"));
        comando.addAll(Arrays.asList(args));
        m_arqSaida = File.createTempFile("substituto", ".log");
        m_processo = new ProcessBuilder(comando).redirectErrorStream(true).redirectOutput(m_arqSaida).start();
        for (int i = 0; i < 600 && !log().contains("substituto) em"); i++) {
            Thread.sleep(100);
        }
    }

    /**
     * Roda um programa de isdd.testes como o README e devolve o que ele imprimiu.
     */
    public static String rodar(String strClasse) throws Exception {
        File arqSaida = File.createTempFile("programa", ".log");
        Process processo = new ProcessBuilder(java(), "-cp", "target/classes", strClasse)
                .redirectErrorStream(true).redirectOutput(arqSaida).start();
        if (!processo.waitFor(60, TimeUnit.SECONDS)) {
            processo.destroyForcibly();
        }
        return Files.readString(arqSaida.toPath());
    }

    private static String java() {
        return System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    }

    /**
     * O que o substituto imprimiu ate agora.
     */
    public String log() throws IOException {
        return Files.readString(m_arqSaida.toPath());
    }

    /**
     * Aguarda ate 5 s que o substituto imprima o texto.
     */
    public boolean aguardarLog(String strTexto) throws Exception {
        for (int i = 0; i < 50 && !log().contains(strTexto); i++) {
            Thread.sleep(100);
        }
        return log().contains(strTexto);
    }

    public void close() throws Exception {
        m_processo.destroy();
        m_processo.waitFor();
    }
}
