package Procesos;

import Datos.beanPartida;
import Datos.beanPartidaDetalle;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Runs against the test database that .ci/run prepares (see the README), never the one that
 * conexion.properties names. Needs a display.
 */
public class ImportarTest
{
    static final String URL = "jdbc:mysql://localhost:3306/contabilidad_prueba?useSSL=false";
    private Connection conn;
    private Importar ventana;

    @Before
    public void preparar() throws Exception
    {
        conn = conectar();
        Statement st = conn.createStatement();
        for (String tabla : new String[] {"aco_partidas_detalle", "aco_partidas", "aco_cuentas", "aco_empresas"}) {
            st.executeUpdate("DROP TABLE IF EXISTS " + tabla);
        }
        for (String sql : new String(Files.readAllBytes(Paths.get("sql/esquema.sql")), "UTF-8").split(";")) {
            if (sql.trim().length() > 0) {
                st.executeUpdate(sql);
            }
        }
        st.executeUpdate("INSERT INTO aco_empresas VALUES (1,'Primera','A'),(2,'Segunda','A'),(3,'Cerrada','I')");
        st.executeUpdate("INSERT INTO aco_cuentas VALUES (2,'110101','A','S'),(2,'210101','A','S'),(1,'999999','A','S')");
        st.close();
        ventana = new Importar(conn);
    }

    @After
    public void cerrarConexion() throws Exception
    {
        conn.close();
    }

    static Connection conectar() throws Exception
    {
        return DriverManager.getConnection(URL, "contabilidad", "contabilidad");
    }

    /** Starts the program's main in the given folder, closes its window and prints the combo's size. */
    public static class Arranque
    {
        public static void main(String[] args) throws Exception
        {
            Importar.main(args);
            for (Frame f : Frame.getFrames()) {
                if (f instanceof Importar && f.isShowing()) {
                    System.out.println("empresas " + ((JComboBox<?>) campo(f, "empresa")).getItemCount());
                    Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING));
                }
            }
        }
    }

    @Test
    public void arrancaConLaConexionDelArchivoYCerrarTermina() throws Exception
    {
        File carpeta = Files.createTempDirectory("arranque").toFile();
        FileWriter conf = new FileWriter(new File(carpeta, "conexion.properties"));
        conf.write("url=" + URL + "\nusuario=contabilidad\nclave=contabilidad\n");
        conf.close();
        File salida = new File(carpeta, "salida.txt");
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                                       Arranque.class.getName()).directory(carpeta).redirectErrorStream(true).redirectOutput(salida).start();
        boolean termino = p.waitFor(60, TimeUnit.SECONDS);
        p.destroyForcibly();
        String texto = new String(Files.readAllBytes(salida.toPath()), "UTF-8");
        assertTrue(texto, termino);
        assertEquals(texto, 0, p.exitValue());
        assertTrue(texto, texto.contains("empresas 3"));
    }

    @Test
    public void empresasActivasYErrorDeBaseDeDatos() throws Exception
    {
        JComboBox<?> empresa = (JComboBox<?>) campo(ventana, "empresa");
        assertEquals(3, empresa.getItemCount());
        assertEquals(" ", empresa.getItemAt(0).toString());
        assertEquals("Primera", empresa.getItemAt(1).toString());
        assertEquals("Segunda", empresa.getItemAt(2).toString());

        final Connection cerrada = conectar();
        cerrada.close();
        FutureTask<Importar> tarea = new FutureTask<Importar>(() -> new Importar(cerrada));
        new Thread(tarea).start();
        assertTrue(cerrar(dialogo(JOptionPane.class)).contains("closed"));
        assertEquals(1, ((JComboBox<?>) campo(tarea.get(10, TimeUnit.SECONDS), "empresa")).getItemCount());
    }

    @Test
    public void insertDeLosBeansNoConfirmaNiCierra() throws Exception
    {
        com.mysql.jdbc.Connection mysql = (com.mysql.jdbc.Connection) conn;
        mysql.setAutoCommit(false);
        beanPartida partida = new beanPartida();
        partida.setIdPartida(15);
        partida.setTipo("Cheque");
        partida.setFecha("2024/01/15");
        partida.setConcepto("Pago");
        partida.setNumero(7);
        partida.insert(mysql);
        beanPartidaDetalle detalle = new beanPartidaDetalle();
        detalle.setIdPartida(15);
        detalle.setComentario("Bancos");
        detalle.setDebe(10);
        detalle.setHaber(2.5);
        detalle.insert(mysql, "Ch");

        assertFalse(mysql.isClosed());
        assertEquals("1 15 Ch enero 2024/01/15 2024/01/15 Pago 7|", filas(mysql, "SELECT * FROM aco_partidas"));
        assertEquals("1 15 null Ch null Bancos 10.00 2.50|", filas(mysql, "SELECT * FROM aco_partidas_detalle"));
        assertEquals("", filas("SELECT ID_PARTIDA FROM aco_partidas UNION ALL SELECT ID_PARTIDA FROM aco_partidas_detalle"));
        mysql.rollback();
    }

    /** Committed rows, read on a connection of their own. */
    private String filas(String sql) throws Exception
    {
        Connection otra = conectar();
        try {
            return filas(otra, sql);
        } finally {
            otra.close();
        }
    }

    private static String filas(Connection c, String sql) throws Exception
    {
        ResultSet rs = c.createStatement().executeQuery(sql);
        StringBuilder sb = new StringBuilder();
        while (rs.next()) {
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                sb.append(i > 1 ? " " : "").append(rs.getString(i));
            }
            sb.append("|");
        }
        return sb.toString();
    }

    static Object campo(Object objeto, String nombre)
    {
        try {
            java.lang.reflect.Field f = Importar.class.getDeclaredField(nombre);
            f.setAccessible(true);
            return f.get(objeto);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits for a showing dialog whose content is of the given type. */
    private static <T> T dialogo(Class<T> tipo) throws Exception
    {
        for (int n = 0; n < 200; n++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && tipo.isInstance(((JDialog) w).getContentPane().getComponent(0))) {
                    return tipo.cast(((JDialog) w).getContentPane().getComponent(0));
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog of " + tipo.getSimpleName());
    }

    /** Presses OK on a message dialog and returns its message. */
    private static String cerrar(JOptionPane aviso) throws Exception
    {
        EventQueue.invokeAndWait(() -> aviso.setValue(JOptionPane.OK_OPTION));
        return String.valueOf(aviso.getMessage());
    }

}
