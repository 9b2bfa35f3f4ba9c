/*
 * Tests the Importar window against a MySQL test database, with a fresh schema, fixed companies
 * and accounts, and a new window for each test. The tests reach the window's private components by
 * reflection and press its buttons on the event thread. They wait for the modal dialog that
 * results by polling the open windows, then close it. hoja writes the spreadsheet that a load
 * reads, cargar fills in the form and starts the load, and filas turns a query into one string so
 * that database contents can be compared in a single assertion.
 */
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
    /**
     * The same URL is written into the conexion.properties that the child process reads, so both
     * processes use one database.
     */
    static final String URL = "jdbc:mysql://localhost:3306/contabilidad_prueba?useSSL=false";
    private Connection conn;
    private Importar ventana;

    @Before
    public void preparar() throws Exception
    {
        conn = conectar();
        Statement st = conn.createStatement();
        // Every table is dropped before each test, so no test sees rows that an earlier test
        // committed.
        for (String tabla : new String[] {"aco_partidas_detalle", "aco_partidas", "aco_cuentas", "aco_empresas"}) {
            st.executeUpdate("DROP TABLE IF EXISTS " + tabla);
        }
        // Splitting on ";" means that no statement in the schema file may contain a semicolon of
        // its own. The check below skips the empty piece after the last ";".
        for (String sql : new String(Files.readAllBytes(Paths.get("sql/esquema.sql")), "UTF-8").split(";")) {
            if (sql.trim().length() > 0) {
                st.executeUpdate(sql);
            }
        }
        // Company 3 has status 'I', and the combo holds only the blank entry plus companies 1 and
        // 2. Account 999999 exists only for company 1, so a load into company 2 rejects it.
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
        /**
         * This main runs in a separate JVM started by
         * arrancaConLaConexionDelArchivoYCerrarTermina. The test needs this JVM to exit with code
         * 0 within 60 s after the window receives WINDOW_CLOSING. If no Importar is showing,
         * nothing is printed and the check for "empresas 3" fails.
         */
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
        // The temporary folder becomes the child's working directory, so Importar.main finds
        // conexion.properties there with the keys url, usuario and clave.
        File carpeta = Files.createTempDirectory("arranque").toFile();
        FileWriter conf = new FileWriter(new File(carpeta, "conexion.properties"));
        conf.write("url=" + URL + "\nusuario=contabilidad\nclave=contabilidad\n");
        conf.close();
        File salida = new File(carpeta, "salida.txt");
        // The child uses the same java and classpath as the test. Its output and errors go to
        // salida.txt, which serves as the message of each assertion below.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                                       Arranque.class.getName()).directory(carpeta).redirectErrorStream(true).redirectOutput(salida).start();
        // waitFor returns false on timeout. The forced destroy keeps a hung child from outliving
        // the test.
        boolean termino = p.waitFor(60, TimeUnit.SECONDS);
        p.destroyForcibly();
        String texto = new String(Files.readAllBytes(salida.toPath()), "UTF-8");
        assertTrue(texto, termino);
        assertEquals(texto, 0, p.exitValue());
        // The count is 3: the blank entry and the two active companies.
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

        // A connection that is already closed makes the company query fail. The constructor then
        // reports the failure in a message dialog whose text contains "closed".
        final Connection cerrada = conectar();
        cerrada.close();
        // The window is built on another thread because the modal error dialog blocks the
        // constructor until it is closed. The FutureTask hands the finished window back
        // afterwards, and its combo then holds only the blank entry.
        FutureTask<Importar> tarea = new FutureTask<Importar>(() -> new Importar(cerrada));
        new Thread(tarea).start();
        assertTrue(cerrar(dialogo(JOptionPane.class)).contains("closed"));
        assertEquals(1, ((JComboBox<?>) campo(tarea.get(10, TimeUnit.SECONDS), "empresa")).getItemCount());
    }

    @Test
    public void elegirArchivo() throws Exception
    {
        JTextField archivo = (JTextField) campo(ventana, "archivo");
        File xls = File.createTempFile("partidas", ".xls");
        // invokeLater, not invokeAndWait, because the modal file chooser blocks the click until
        // the chooser is closed.
        EventQueue.invokeLater(() -> ((JButton) campo(ventana, "jButton1")).doClick());
        JFileChooser fc = dialogo(JFileChooser.class);
        // Index 0 is the chooser's accept-all filter, so the window's .xls filter is at index 1.
        FileFilter filtro = fc.getChoosableFileFilters()[1];
        assertEquals("Microsoft Excel 97-2003 (*.xls)", filtro.getDescription());
        assertTrue(filtro.accept(xls));
        assertFalse(filtro.accept(new File("partidas.txt")));
        EventQueue.invokeAndWait(() -> { fc.setSelectedFile(xls); fc.approveSelection(); });
        // The text field changes only after the chooser has returned, so the test polls for it.
        esperar(() -> xls.getAbsolutePath().equals(archivo.getText()));

        // Cancelling a second chooser must keep the path that was chosen first.
        EventQueue.invokeLater(() -> ((JButton) campo(ventana, "jButton1")).doClick());
        JFileChooser otro = dialogo(JFileChooser.class);
        EventQueue.invokeAndWait(() -> otro.cancelSelection());
        esperar(() -> !otro.isShowing());
        assertEquals(xls.getAbsolutePath(), archivo.getText());
    }

    @Test
    public void sinArchivoNoCarga() throws Exception
    {
        // With an empty path, the click shows its message dialog right away, so it is posted with
        // invokeLater. The button stays enabled and the progress bar stays at 0.
        EventQueue.invokeLater(() -> ((JButton) campo(ventana, "jButton2")).doClick());
        assertEquals("Debe elegir un archivo", cerrar(dialogo(JOptionPane.class)));
        assertTrue(((JButton) campo(ventana, "jButton2")).isEnabled());
        assertEquals(0, ((JProgressBar) campo(ventana, "jProgressBar1")).getValue());
    }

    @Test
    public void importarGuardaPartidasDeLaEmpresaElegida() throws Exception
    {
        // These company 1 entries must not affect company 2's numbering, so the imported entries
        // still start at CH001.
        conn.createStatement().executeUpdate("INSERT INTO aco_partidas (ID_EMPRESA, ID_PARTIDA, ID_TIPO_PARTIDA, MES_CONTABLE) VALUES (1,'CH001','CH','2024/01'),(1,'CH002','CH','2024/01')");
        // In this file, "Cheque" becomes CH and "Diario" becomes D, "15/01/2024" becomes
        // 2024/01/15, "2101-01" becomes account 210101, and "1,250.50" becomes 1250.50. The first
        // entry has two lines and the others have one.
        String ruta = hoja(new String[] {"15/01/2024", "Cheque", "Pago a proveedor", "2101-01", "Proveedores", "1,250.50", "0", "factura 10", "1101-01", "Bancos", "0", "1,250.50", "cheque 5"},
                           new String[] {"20/01/2024", "Cheque", "Pago luz", "1101-01", "Luz", "80", "0", "enero"},
                           new String[] {"31/01/2024", "Diario", "Cierre", "2101-01", "Ajuste", "0", "10", "cierre"});
        JOptionPane aviso = cargar(ruta);
        assertEquals("Partida ingresada correctamente", aviso.getMessage());
        // While the final dialog is showing, both buttons are disabled and the progress bar reads
        // 3 of 3, one step per entry. The buttons come back only after the dialog is closed.
        assertFalse(((JButton) campo(ventana, "jButton1")).isEnabled());
        assertFalse(((JButton) campo(ventana, "jButton2")).isEnabled());
        JProgressBar barra = (JProgressBar) campo(ventana, "jProgressBar1");
        assertEquals(3, barra.getMaximum());
        assertEquals(3, barra.getValue());
        cerrar(aviso);
        esperar(() -> ((JButton) campo(ventana, "jButton2")).isEnabled());

        // The sixth column is the day of the load, so the expected row uses obtenerFecha rather
        // than a fixed date.
        String hoy = ventana.obtenerFecha();
        assertEquals("2 CH001 CH 2024/01 2024/01/15 " + hoy + " Pago a proveedor CH001|2 CH002 CH 2024/01 2024/01/20 " + hoy + " Pago luz CH002|2 D001 D 2024/01 2024/01/31 " + hoy + " Cierre D001|",
                     filas("SELECT * FROM aco_partidas WHERE ID_EMPRESA = 2 ORDER BY ID_PARTIDA"));
        // The rows are sorted by account within each entry, so Bancos (110101) comes before
        // Proveedores (210101) in CH001. Amounts are stored with two decimals.
        assertEquals("2 CH001 2024/01 CH 110101 Bancos cheque 5 0.00 1250.50|2 CH001 2024/01 CH 210101 Proveedores factura 10 1250.50 0.00|" +
                     "2 CH002 2024/01 CH 110101 Luz enero 80.00 0.00|2 D001 2024/01 D 210101 Ajuste cierre 0.00 10.00|",
                     filas("SELECT * FROM aco_partidas_detalle ORDER BY ID_PARTIDA, ID_CUENTA"));
    }

    @Test
    public void cuentaInvalidaOCeldaMalaNoGuardaNada() throws Exception
    {
        // The first entry is valid and the second uses account 999999, which company 2 lacks. The
        // empty result afterwards shows that not even the valid entry is committed.
        String ruta = hoja(new String[] {"15/01/2024", "Cheque", "Pago", "1101-01", "Bancos", "5", "0", "bien"},
                           new String[] {"16/01/2024", "Cheque", "Otro", "9999-99", "De la primera", "5", "0", "mal"});
        assertEquals("La cuenta 999999 no existe o no permite sumas", cerrar(cargar(ruta)));
        esperar(() -> ((JButton) campo(ventana, "jButton2")).isEnabled());
        assertEquals("", filas("SELECT ID_PARTIDA FROM aco_partidas UNION ALL SELECT ID_PARTIDA FROM aco_partidas_detalle"));

        // A debit of "abc" fails the load with a message that quotes the bad text, and again
        // nothing is committed.
        ruta = hoja(new String[] {"15/01/2024", "Cheque", "Pago", "1101-01", "Bancos", "abc", "0", "mal"});
        assertTrue(cerrar(cargar(ruta)).contains("abc"));
        esperar(() -> ((JButton) campo(ventana, "jButton2")).isEnabled());
        assertEquals("", filas("SELECT ID_PARTIDA FROM aco_partidas UNION ALL SELECT ID_PARTIDA FROM aco_partidas_detalle"));
    }

    @Test
    public void numeracionPorEmpresaTipoYMes() throws Exception
    {
        conn.createStatement().executeUpdate("INSERT INTO aco_partidas (ID_EMPRESA, ID_PARTIDA, ID_TIPO_PARTIDA, MES_CONTABLE) VALUES " +
                                             "(1,'CH001','CH','2024/01'),(1,'CH009','CH','2024/01'),(1,'C004','C','2024/01'),(2,'CH005','CH','2024/01')");
        // The next number is the highest for the same company, month and type, plus one, padded to
        // three digits. CH009 gives CH010, and C004 does not count toward CH. February has no
        // entries, so it gives CH001. Company 2 has CH005, so it gives CH006, and type D with no
        // entries gives D001.
        assertEquals("CH010", ventana.LoadMaxPartida(conn, "1", "2024/01/31", "CH"));
        assertEquals("CH001", ventana.LoadMaxPartida(conn, "1", "2024/02/01", "CH"));
        assertEquals("CH006", ventana.LoadMaxPartida(conn, "2", "2024/01/31", "CH"));
        assertEquals("D001", ventana.LoadMaxPartida(conn, "1", "2024/01/31", "D"));
    }

    @Test
    public void reglasDeLaCarga()
    {
        // An unknown or blank type gives "O". Day 32 rolls over into the next month.
        // RellenarCadena pads on the left with "I" and on the right with "D", and it leaves a
        // longer string unshortened, so "1000" stays "1000".
        assertEquals("CC", ventana.obtenerIdTipoPartida("Caja chica"));
        assertEquals("O", ventana.obtenerIdTipoPartida(" "));
        assertEquals("2024/02/01", ventana.cambiarFormatoFecha("32/01/2024"));
        assertEquals("007", ventana.RellenarCadena("7", 3, "I", "0"));
        assertEquals("1000", ventana.RellenarCadena("1000", 3, "I", "0"));
        assertEquals("7--", ventana.RellenarCadena("7", 3, "D", "-"));
        assertTrue(ventana.esCuenta("1101-01"));
        assertFalse(ventana.esCuenta("CUENTA"));
    }

    @Test
    public void insertDeLosBeansNoConfirmaNiCierra() throws Exception
    {
        // With autocommit off, the bean inserts must be visible on this connection but absent from
        // a new connection. This shows that the inserts neither commit nor close the connection.
        // The rollback at the end then discards the rows.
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
        // The account and concept were never set, so they come back as SQL NULL, which filas
        // prints as "null".
        assertEquals("1 15 null Ch null Bancos 10.00 2.50|", filas(mysql, "SELECT * FROM aco_partidas_detalle"));
        assertEquals("", filas("SELECT ID_PARTIDA FROM aco_partidas UNION ALL SELECT ID_PARTIDA FROM aco_partidas_detalle"));
        mysql.rollback();
    }

    /** Puts the path in the field, chooses the second company and presses "Iniciar Carga"; returns the dialog it ends with. */
    private JOptionPane cargar(String ruta) throws Exception
    {
        // invokeAndWait returns here only because, when a path is given, the click does not itself
        // open the final modal dialog. The empty-path case differs and has to use invokeLater.
        // Index 2 selects "Segunda", company 2.
        EventQueue.invokeAndWait(() -> {
            ((JTextField) campo(ventana, "archivo")).setText(ruta);
            ((JComboBox<?>) campo(ventana, "empresa")).setSelectedIndex(2);
            ((JButton) campo(ventana, "jButton2")).doClick();
        });
        return dialogo(JOptionPane.class);
    }

    /**
     * Writes a sheet in the layout that cargarPartidasDesdeExcel reads. Each entry is date, type,
     * concept, then five values a line: account, detail, debit, credit, concept.
     */
    private String hoja(String[]... partidas) throws Exception
    {
        HSSFWorkbook libro = new HSSFWorkbook();
        HSSFSheet h = libro.createSheet();
        // The sheet starts with "PARTIDAS" in row 0, and the first entry header is in row 2.
        h.createRow(0).createCell(0).setCellValue("PARTIDAS");
        int r = 2;
        for (int p = 0; p < partidas.length; p++) {
            String[] d = partidas[p];
            // For each entry, the header row holds "FECHA", the date in column 1, the type in
            // column 3 and the entry's number in column 6. The next row holds "CONCEPTO " followed
            // by the concept.
            HSSFRow fila = h.createRow(r);
            fila.createCell(0).setCellValue("FECHA");
            fila.createCell(1).setCellValue(d[0]);
            fila.createCell(3).setCellValue(d[1]);
            fila.createCell(6).setCellValue(p + 1);
            h.createRow(r + 1).createCell(0).setCellValue("CONCEPTO " + d[2]);
            // Lines start four rows below the header. Each line takes three rows: a "1" marker,
            // then account, detail, debit and credit in columns 0, 3, 5 and 6, then the comment in
            // column 1. For two lines after a header at row 2, the lines use rows 6–8 and 9–11,
            // and the next header is at row 12.
            r += 4;
            for (int i = 3; i < d.length; i += 5, r += 3) {
                h.createRow(r).createCell(0).setCellValue("1");
                fila = h.createRow(r + 1);
                fila.createCell(0).setCellValue(d[i]);
                fila.createCell(3).setCellValue(d[i + 1]);
                fila.createCell(5).setCellValue(d[i + 2]);
                fila.createCell(6).setCellValue(d[i + 3]);
                h.createRow(r + 2).createCell(1).setCellValue(d[i + 4]);
            }
        }
        File xls = File.createTempFile("partidas", ".xls");
        FileOutputStream fos = new FileOutputStream(xls);
        libro.write(fos);
        fos.close();
        return xls.getAbsolutePath();
    }

    /** Committed rows, read on a connection of their own. */
    private String filas(String sql) throws Exception
    {
        // A separate connection sees only committed rows, and this is how the tests tell saved
        // data from uncommitted work.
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
                // Columns are joined by a space and rows end with "|". A SQL NULL comes back from
                // getString as null and is appended as the text "null".
                sb.append(i > 1 ? " " : "").append(rs.getString(i));
            }
            sb.append("|");
        }
        return sb.toString();
    }

    static Object campo(Object objeto, String nombre)
    {
        try {
            // Only fields declared by Importar itself can be read this way. A name that does not
            // match exactly ends in a RuntimeException.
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
        // The loop polls 200 times, 50 ms apart, about 10 s in all. The dialogs that JOptionPane
        // and JFileChooser create hold the pane or chooser as the first child of their content
        // pane.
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
        // Setting the value makes a message dialog close itself. This is done on the event thread,
        // and the message is read after the dialog has closed.
        EventQueue.invokeAndWait(() -> aviso.setValue(JOptionPane.OK_OPTION));
        return String.valueOf(aviso.getMessage());
    }

    private static void esperar(java.util.function.BooleanSupplier condicion) throws Exception
    {
        // After at most about 10 s of polling, the condition is checked once more, so a condition
        // that never becomes true fails the test.
        for (int n = 0; n < 200 && !condicion.getAsBoolean(); n++) {
            Thread.sleep(50);
        }
        assertTrue(condicion.getAsBoolean());
    }
}
