/*
 * Reads the first sheet of a binary .xls workbook chosen by the user, turns its blocks of rows
 * into journal entries (partidas) with their detail lines, and inserts them for the company picked
 * in the combo. main opens the shared connection and shows the window, and the constructor fills
 * the company list. The load button starts a background thread that runs cargarPartidasDesdeExcel.
 * That method first parses the whole sheet into the two lists, then calls ingresarPartida once per
 * entry, which numbers the entry through LoadMaxPartida and inserts each detail after
 * validarExisteCuenta accepts its account. Every insert of one load belongs to a single
 * transaction: any exception rolls it all back, and success sends COMMIT.
 */
package Procesos;

import Datos.beanGenerico;
import Datos.beanPartida;
import Datos.beanPartidaDetalle;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.filechooser.FileFilter;

import oracle.jdeveloper.layout.XYConstraints;
import oracle.jdeveloper.layout.XYLayout;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * Proceso para importar lo archivos de Excel
 * @Descripcion Es el proceso para leer archivos excel y volcarlo a la base de datos 
 */
public class Importar extends JFrame {
    private JLabel jLabel1 = new JLabel();
    private JPanel jPanel1 = new JPanel();
    private XYLayout xYLayout1 = new XYLayout();
    /**
     * Holds the absolute path of the workbook to load; it is read-only in the window, so only the
     * file chooser fills it, and an empty value blocks the load.
     */
    private JTextField archivo = new JTextField();
    private JButton jButton1 = new JButton();
    /**
     * Lista que almacena los datos de las partidas a ser ingresadas
     */
    protected ArrayList<beanPartida> listaPartidas;
    /**
     * Lista que almacena los detalles de partidas a ser ingresadas
     */
    protected ArrayList<beanPartidaDetalle> listaPartidaDetalle;
    /**
     * Conexion de la base de datos
     */
    private transient Connection conn;
    /**
     * Starts the load thread; it is disabled while a load runs.
     */
    private JButton jButton2 = new JButton();
    /**
     * Counts inserted entries, from 0 up to the number of headers parsed.
     */
    private JProgressBar jProgressBar1 = new JProgressBar();
    /**
     * lista de empresas
     */
    private JComboBox<beanGenerico> empresa=new JComboBox<>();
    private JLabel jLabel2=new JLabel();
    /**
     * The connection is stored before cargarEmpresas runs because that query needs it; any failure
     * here is only printed, which can leave a partly built window on screen.
     */
    public Importar(Connection conn)
    {
        try
        {
             this.conn=conn;
             this.jbInit();
             this.setResizable(false);
             cargarEmpresas();
             
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Inicia el programa
     * @Descripcion Abre la conexion indicada en conexion.properties (url, usuario, clave) y muestra la ventana
     * @param args
     * @throws java.lang.Exception
     */
    public static void main(String[] args) throws Exception
    {
        Properties conexion = new Properties();
        FileInputStream fis = new FileInputStream("conexion.properties");
        conexion.load(fis);
        fis.close();
        // This one connection is used for the company query, every insert, and the COMMIT or
        // ROLLBACK for the whole run.
        Connection conn = DriverManager.getConnection(conexion.getProperty("url"), conexion.getProperty("usuario"), conexion.getProperty("clave"));
        Importar ventana = new Importar(conn);
        // Disposing the window fires windowClosed, which ends the program.
        ventana.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        ventana.setVisible(true);
    }
    /**
     * @Descripcion Inicializa los componentes de la ventana
     * @throws java.lang.Exception
     */
    private void jbInit() throws Exception
    {
        // The frame has not been sized yet, so its width and height still count as zero here and
        // the position depends only on the screen size: a 1920x1080 screen gives (640, 360).
        centerFrame(this);
        // A null layout means the button and progress bar below are placed only by their setBounds
        // rectangles; the panel uses XY constraints instead.
        this.getContentPane().setLayout(null);
        this.setSize(new Dimension(398, 222));
        // Closing the window ends the process through this_windowClosed.
        this.addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                this_windowClosed(e);
            }
        });
        jLabel1.setText("Archivo a Procesar:");
        jLabel1.setFont(new Font("Tahoma", Font.PLAIN, 13));
        jPanel1.setBounds(new Rectangle(10, 10, 370, 95));
        jPanel1.setLayout(xYLayout1);
        jPanel1.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        archivo.setFont(new Font("Tahoma", Font.PLAIN, 13));
        archivo.setEditable(false);
        jButton1.setText("...");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButton1_actionPerformed(e);
            }
        });
        jButton2.setText("Iniciar Carga");
        jButton2.setBounds(new Rectangle(10, 110, 370, 30));
        jButton2.setFont(new Font("Tahoma", Font.PLAIN, 13));
        jButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButton2_actionPerformed(e);
            }
        });
        jProgressBar1.setBounds(new Rectangle(10, 145, 370, 35));
        // Paints the percentage done as text over the bar.
        jProgressBar1.setStringPainted(true);
        jProgressBar1.setFont(new Font("Tahoma", Font.PLAIN, 13));
        jPanel1.add(jLabel2, new XYConstraints(3, 18, 60, 15));
        jPanel1.add(empresa, new XYConstraints(128, 13, 225, 20));
        jPanel1.add(jButton1, new XYConstraints(333, 38, 20, 20));
        jPanel1.add(archivo, new XYConstraints(128, 38, 205, 20));
        jPanel1.add(jLabel1, new XYConstraints(3, 43, 140, 15));
        // Borrows the table selection colour so the bar matches the look and feel in use.
        jProgressBar1.setForeground(new JTable().getSelectionBackground());
        jLabel2.setText("Empresa:");
        jLabel2.setFont(new Font("Tahoma", Font.PLAIN, 13));
        this.getContentPane().add(jProgressBar1, null);
        this.getContentPane().add(jButton2, null);
        this.getContentPane().add(jPanel1, null);
    }
    /**
     * Carga el combo de empresas
     */
    public void cargarEmpresas(){
        // Only companies marked activo = 'A' are offered.
        String sql = "select * from aco_empresas where activo = 'A'";
        // A blank first item with an empty id is added before the query, so the combo starts with
        // no company chosen; if it stays selected, ingresarPartida inserts with "" as the company
        // id.
        empresa.addItem(new beanGenerico("", " "));
        try{
                Statement stmt = conn.createStatement();
                ResultSet rs = stmt.executeQuery(sql);
                while (rs.next()){
                        empresa.addItem(new beanGenerico(rs.getString("id_empresa"), rs.getString("nombre_empresa")));
                }
                rs.close();
                stmt.close();
                
        }catch (SQLException e1){
                // On a query error the dialog is the only report; the combo keeps the blank item
                // and any rows added before the failure.
                JOptionPane.showMessageDialog(null, e1.getMessage());
        }
    }
    /**
     * Lee las partidas de un archivo Excel *.xls
     * @Descripcion Función principal para la carga de datos del archivo de Excel
     */
    public void cargarPartidasDesdeExcel() {
        // Local sequence 1, 2, 3, … given to each header found; it only links details to their
        // header in memory, while the database id is computed later by LoadMaxPartida.
        int idPartida=0;
        beanPartida partida=new beanPartida();
        beanPartidaDetalle partidaDetalle=new beanPartidaDetalle();
        // Both lists are replaced on every load so a second run does not insert the rows of the
        // previous one again.
        listaPartidas=new ArrayList<beanPartida>();
        listaPartidaDetalle=new ArrayList<beanPartidaDetalle>();
        try {
            // With autocommit off, every insert of this load stays pending until COMMIT or
            // ROLLBACK at the end.
            conn.setAutoCommit(false);
            // The HSSF classes read only the older binary .xls format, which matches the filter
            // offered by the file chooser.
            POIFSFileSystem poiStream = new POIFSFileSystem(new FileInputStream(archivo.getText()));
            HSSFWorkbook wb = new HSSFWorkbook(poiStream);
            HSSFSheet sheet = wb.getSheetAt(0);
            // getLastRowNum is the zero-based index of the last row, and the loop stops before it,
            // so that row is never examined.
            int totalRows = sheet.getLastRowNum();
            System.out.println("total rows "+totalRows);
            System.out.println("total rows "+sheet.getLastRowNum());
            HSSFRow row=null;
            HSSFRow rowAux=null;
            row=sheet.getRow(0);
            String num="0";
            // Scanning starts at index 2, so rows 0 and 1 are never parsed; the body also moves i
            // forward to skip rows it has already consumed.
            for(int i=2;i<totalRows;i++)
            {
                System.out.println(i);
                if(i==1623){
                    System.out.println();
                }
                row=sheet.getRow( i);
                if(row!=null)
                {
                    if(row.getCell(0)!=null)
                    {
                        // Only rows whose first cell holds text are parsed; rows with a missing or
                        // numeric first cell are passed over.
                        if(row.getCell(0).getCellType()==HSSFCell.CELL_TYPE_STRING)
                        {
                            // A first cell reading FECHA, in any case, opens a new entry: date in
                            // column 1, type in column 3, number in column 6, and the concept on
                            // the next row.
                            if(row.getCell(0).getRichStringCellValue().toString().equalsIgnoreCase("FECHA"))
                            {
                                
                                idPartida++;
                                partida = new beanPartida();
                                partida.setIdPartida(idPartida);
                                partida.setFecha(row.getCell(1).toString());
                                partida.setTipo(row.getCell(3).toString());
                                // The number cell is read as text; a numeric cell prints as
                                // "15.0", and dropping the last two characters leaves "15". A text
                                // cell such as "15" would become "", and parseInt then throws,
                                // rolling back the load.
                                num=row.getCell(6).toString();
                                partida.setNumero(Integer.parseInt(num.substring(0,num.length()-2)));
                                // The concept is taken from the first non-null of columns 0, 1 and
                                // 2 of the next row; text cells lose the word CONCEPTO and are
                                // trimmed, and numeric cells are written with Double.toString.
                                rowAux=sheet.getRow( i+1);
                                if(rowAux.getCell(0)!=null){
                                   partida.setConcepto(HSSFCell.CELL_TYPE_STRING==rowAux.getCell(0).getCellType()?rowAux.getCell(0).toString().replaceAll("CONCEPTO", "").trim():Double.toString(rowAux.getCell(0).getNumericCellValue()));
                                }
                                else{
                                    if(rowAux.getCell(1)!=null){
                                        partida.setConcepto(HSSFCell.CELL_TYPE_STRING==rowAux.getCell(1).getCellType()?rowAux.getCell(1).toString().replaceAll("CONCEPTO", "").trim():Double.toString(rowAux.getCell(1).getNumericCellValue()));
                                    }
                                    else{
                                        partida.setConcepto(HSSFCell.CELL_TYPE_STRING==rowAux.getCell(2).getCellType()?rowAux.getCell(2).toString().replaceAll("CONCEPTO", "").trim():Double.toString(rowAux.getCell(2).getNumericCellValue()));
                                    }
                                }
                                listaPartidas.add(partida);
                                // Together with the loop's own increment, the next row scanned is
                                // i+4: a header at row 10 resumes scanning at row 14, skipping the
                                // concept row and the two rows after it.
                                i+=3;
                            }
                            else
                            {
                                System.out.println("entra al else");
                                // Rows that look like details but come before the first header are
                                // ignored, because idPartida is still 0.
                                if(idPartida>0)
                                {
                                    if(row.getCell(0)!=null){
                                        // A first cell starting with a digit marks a detail, but
                                        // the account, amounts and text are read from the row
                                        // below it.
                                        if(esCuenta(row.getCell(0).toString())){
                                            partidaDetalle=new beanPartidaDetalle();
                                            // Each detail is linked to the most recently parsed
                                            // header through its local id.
                                            partidaDetalle.setIdPartida(partida.getIdPartida());
                                            rowAux=sheet.getRow( i+1);
                                            if(rowAux.getCell(0)!=null){
                                                // The account comes from column 0, or column 1 when
                                                // column 0 is empty, with hyphens removed: "1-1-01"
                                                // becomes "1101".
                                                partidaDetalle.setCuentaContable(rowAux.getCell(0).toString().replaceAll("-",""));
                                            }
                                            else{
                                                partidaDetalle.setCuentaContable(rowAux.getCell(1).toString().replaceAll("-",""));
                                            }
                                            System.out.println("Cuenta Contable: "+partidaDetalle.getCuentaContable());
                                            // The detail text comes from column 3; numeric cells
                                            // are turned into their decimal text.
                                            if(rowAux.getCell(3)!=null){
                                                partidaDetalle.setDetalle(HSSFCell.CELL_TYPE_STRING==rowAux.getCell(3).getCellType()?rowAux.getCell(3).getRichStringCellValue().toString():Double.toString(rowAux.getCell(3).getNumericCellValue()));
                                                                                       
                                            }
                                            else{
                                                partidaDetalle.setDetalle("");
                                            }
                                            // Debit and credit default to zero when their cells
                                            // (columns 5 and 6) are missing.
                                            String debe="0.0";
                                            String haber="0.0";
                                            if(rowAux.getCell(5)!=null){
                                                debe=rowAux.getCell(5).toString();
                                                
                                            }
                                            if(rowAux.getCell(6)!=null){
                                                haber=rowAux.getCell(6).toString();
                                            }
                                            System.out.println("Debe: "+debe);
                                            System.out.println("Haber: "+haber);
                                            // Thousands commas are removed before parsing, so
                                            // "1,250.50" becomes 1250.5; a text cell that is blank
                                            // or not a number throws NumberFormatException and the
                                            // whole load rolls back.
                                            partidaDetalle.setDebe(Double.parseDouble(debe.replaceAll(",","")));
                                            partidaDetalle.setHaber(Double.parseDouble(haber.replaceAll(",","")));
                                            // The detail concept sits two rows below the marker,
                                            // in column 1 or else column 2, blank when both are
                                            // empty; if that row does not exist at all the concept
                                            // is left unset.
                                            rowAux=sheet.getRow( i+2);
                                            if(rowAux!=null){
                                                if(rowAux.getCell(1)!=null){
                                                    partidaDetalle.setConcepto(rowAux.getCell(1).toString());
                                                }
                                                else{
                                                    if(rowAux.getCell(2)!=null){
                                                        partidaDetalle.setConcepto(rowAux.getCell(2).toString());
                                                    }
                                                    else{
                                                        partidaDetalle.setConcepto("");                                    
                                                    }
                                                }
                                            }
                                            listaPartidaDetalle.add(partidaDetalle);
                                            // With the loop increment, scanning resumes two rows
                                            // below the marker, at the row just read for the
                                            // concept.
                                            i=i+1;
                                        }                                
                                    }
                                }
                            }
                        }
                    }
                }
            }
            System.out.println(listaPartidas.size());
            System.out.println("Sale");
            jProgressBar1.setMinimum(0);
            // The bar's maximum is the number of headers, so each inserted entry advances it by
            // one.
            jProgressBar1.setMaximum(listaPartidas.size());
            for (int i=0;i<listaPartidas.size();i++){
                partida=listaPartidas.get(i);
                System.out.print("# "+partida.getNumero());
                System.out.print(" fecha: "+partida.getFecha());
                System.out.print(" tipo: "+partida.getTipo());
                System.out.print(" tipo: "+partida.getTipo());
                System.out.print(" Concepto: "+partida.getConcepto());                
                System.out.println();
                System.out.println(listaPartidaDetalle.size()+" tamaño hijos");
                // The full detail list goes to every call, and ingresarPartida keeps only the
                // details whose local id matches this entry.
                ingresarPartida(partida, listaPartidaDetalle);
                jProgressBar1.setValue(i+1);
            }
            // The success message appears before COMMIT is sent; a failing COMMIT is reported only
            // by its own dialog.
            JOptionPane.showMessageDialog(null, "Partida ingresada correctamente");
            COMMIT(conn);
        } catch (Exception e) {
            // Any exception from reading, parsing or inserting lands here and discards every
            // insert made by this load.
            ROLLBACK(conn);
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.getMessage());
        }
    }
    /**
     * Verifica la Integridad de una cuenta 
     * @param txt Texto a evaluar, cuya primera letra debe ser un numero
     * @return booleano que dice si es o no es una cuenta
     */
    public boolean esCuenta(String txt){
        System.out.println("entra a la funcion");
        // An empty text throws StringIndexOutOfBoundsException here, outside the try, so it
        // reaches the caller's handler and the load rolls back.
        System.out.println(txt.substring(0,1));
        try{
            // Only the first character is tested: "4101" gives true, "Total" gives false, and a
            // leading sign such as "-" gives false because a lone sign does not parse.
            Integer.parseInt(txt.substring(0,1));
            return true;
        }
        catch(Exception ex){
            // el primer caracter no es un digito
        }
        return false;
    }
    /**
     * Abrir archivo de Excel
     * @Descripcion Abre un cuadro de dialogo para buscar el archivo de Excel
     * @param e 
     */
    private void jButton1_actionPerformed(ActionEvent e)
    {
        try {
            JFileChooser fc=new JFileChooser();
            // The filter is added next to the chooser's accept-all filter, so the user can still
            // switch to any file type.
            fc.addChoosableFileFilter(new FileFilter(){					
                public String getDescription() {
                    return "Microsoft Excel 97-2003 (*.xls)";
                }

                public boolean accept(File f) {
                    // Directories must be accepted so the user can browse into them.
                    if(f.isDirectory()) {
                        return true;
                    }
                    return f.getName().toLowerCase().endsWith(".xls");
                }
            });
            // The dialog's return code is not checked; a cancelled dialog leaves no selected file,
            // which returns early and keeps the previous path.
            fc.showOpenDialog(this);
            File f=fc.getSelectedFile();
            if(f==null) return;
            archivo.setText(f.getAbsolutePath());
        } catch (Exception e1) {
            JOptionPane.showMessageDialog(null, e1.getMessage());
        }
    }
    /**
     * Acciones a realizar para la carga de datos
     * @Descripcion Metodo para iniciar la carga de los datos
     * @param e 
     */
    private void jButton2_actionPerformed(ActionEvent e)
    {
        // Only an empty path is rejected here; a missing or unreadable file shows up later as an
        // exception inside the load.
        if (this.archivo.getText().length() == 0) {
            JOptionPane.showMessageDialog(null, "Debe elegir un archivo");
            return;
        }
        // This resolves to the nested thread class, which shadows the top-level class of the same
        // name; running on its own thread keeps the window responsive during the load.
        iniciarCarga ic=new iniciarCarga();
        ic.start();
    }
    /**
     * Acciones a realizar al cerrar la ventana
     * @Descripcion Acciones a realizar al cerrar la ventana por defecto
     * @param e 
     */
    private void this_windowClosed(WindowEvent e)
    {
        System.exit(0);
    }
    /**
     * Hilo para ejecutar la carga de datos
     */
    public class iniciarCarga extends Thread{
        /**
         * Metodo a ser ejecutado en el hilo
         * @Descripcion Ejecuta el metodo de carga 
         */
        public void run()
        {
            System.out.println("Entra");
            // Both buttons stay disabled for the whole load so no second load can start on the
            // same connection and lists; they are enabled again whatever the outcome.
            jButton2.setEnabled(false);
            jButton1.setEnabled(false);
            try {
                cargarPartidasDesdeExcel();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(null, ex.getMessage());
            }

            jButton2.setEnabled(true);
            jButton1.setEnabled(true);
            
             
        }
    }
    /**
     * Almacena una nueva partida con sus detalles
     * @Descripcion Ingresa una partida con sus hijos o detalles
     * @param bean
     * @param childs
     * @throws SQLException 
     */
    public void ingresarPartida(beanPartida bean, ArrayList<beanPartidaDetalle> childs) throws SQLException {
        //obtener idtipoPartida
        String idTipo=obtenerIdTipoPartida(bean.getTipo());
        System.out.println("Tipo: "+bean.getTipo()+" id: "+idTipo);
        // The company comes from the combo at insert time; the blank first item yields an empty
        // id.
        String idEmpresa=((beanGenerico) empresa.getSelectedItem()).getId();
        String sql = "";
        // The accounting month is the first seven characters of the yyyy/MM/dd date, that is
        // yyyy/MM; if the date did not parse, cambiarFormatoFecha returns "" and substring throws,
        // rolling back the load.
        String mesContable=cambiarFormatoFecha(bean.getFecha()).substring(0,7);
        // The id is computed per entry on the same connection, so entries inserted earlier in this
        // uncommitted load are counted and consecutive entries of one month and type get
        // consecutive numbers.
        String idPartida=LoadMaxPartida(conn,idEmpresa,cambiarFormatoFecha(bean.getFecha()),idTipo);
        sql += "INSERT INTO aco_partidas(";
        sql += "ID_EMPRESA, ID_PARTIDA, MES_CONTABLE, ID_TIPO_PARTIDA, FECHA_DOCUMENTO, FECHA_INGRESO, CONCEPTO, NUM_DOCUMENTO)";
        sql += "VALUES(?,?,?,?,?,?,?,?);";
        System.out.println(sql);
        PreparedStatement stmt = conn.prepareStatement(sql);
        stmt.setString(1, idEmpresa);
        stmt.setString(2, idPartida);
        stmt.setString(3, mesContable);
        stmt.setString(4, idTipo);
        stmt.setString(5, cambiarFormatoFecha(bean.getFecha()));
        stmt.setString(6, obtenerFecha());
        stmt.setString(7, bean.getConcepto());
        // The generated id is stored again as the document number.
        stmt.setString(8, idPartida);
        try {
            stmt.executeUpdate();
        } finally {
            stmt.close();
        }
        for (int i=0;i<childs.size();i++) {
            beanPartidaDetalle partidaDetalle=childs.get(i);
            // Details are matched by local id, so each detail is inserted only with the header it
            // followed in the sheet.
            if(partidaDetalle.getIdPartida()==bean.getIdPartida()){
                System.out.println("idPartida"+partidaDetalle.getIdPartida()+" : "+partidaDetalle.getCuentaContable());
                ingresarPartidaDetalle(idEmpresa,idPartida,mesContable,idTipo,partidaDetalle);
            }
        }
        
    }
    /**
     * Almacena los detalle de una partida en la base de datos
     * @Descripcion Almacena un detalle de una partida en la base de datos
     * @param idEmpresa
     * @param idPartida
     * @param mesContable
     * @param idTipoPartida
     * @param bean
     * @throws SQLException 
     */
    public void ingresarPartidaDetalle(String idEmpresa,String idPartida,String mesContable,String idTipoPartida,beanPartidaDetalle bean) throws SQLException
    {
        // The account must exist for this company, be active and accept postings (PERMITIR_SUMA =
        // 'S'); otherwise the SQLException below aborts the whole load through the rollback in
        // cargarPartidasDesdeExcel.
        if(validarExisteCuenta(bean.getCuentaContable(),idEmpresa)){
            String sql = "";
            sql += "INSERT INTO aco_partidas_detalle(";
            sql += "ID_EMPRESA, ID_PARTIDA, MES_CONTABLE, ID_TIPO_PARTIDA, ID_CUENTA, COMENTARIO, DEBE, HABER) VALUES(";
            sql += "?,?,?,?,?,?,?,?);";
            System.out.println(sql);
            PreparedStatement stmt = conn.prepareStatement(sql);
            stmt.setString(1, idEmpresa);
            stmt.setString(2, idPartida);
            stmt.setString(3, mesContable);
            stmt.setString(4, idTipoPartida);
            stmt.setString(5, bean.getCuentaContable());
            // The stored comment joins the detail text and the concept with one space.
            stmt.setString(6, bean.getDetalle()+ " "+bean.getConcepto());
            stmt.setDouble(7, bean.getDebe());
            stmt.setDouble(8, bean.getHaber());
            try {
                stmt.executeUpdate();
            } finally {
                stmt.close();
            }
            System.out.println("sale detalle");
        }
        else{
            throw new SQLException("La cuenta "+bean.getCuentaContable()+" no existe o no permite sumas");
        }        
    }
    /**
     * Verificar si una cuenta existe
     * @Descripcion Verifica que exista una cuenta contable 
     * @param cuenta
     * @param idEmpresa
     * @return 
     */
    public boolean validarExisteCuenta(String cuenta,String idEmpresa){
        boolean flag=false;
        String sql = "select count(id_cuenta) as suma from aco_cuentas \n"
                    + "where ID_CUENTA =? AND "
                    + "ID_EMPRESA =? AND "
                    + " ACTIVO ='A' AND PERMITIR_SUMA ='S' ; ";
        try {
            PreparedStatement stmt = conn.prepareStatement(sql);
            stmt.setString(1, cuenta);
            stmt.setString(2, idEmpresa);
            ResultSet rs = stmt.executeQuery();
            // A count query returns a single row, so the flag is true exactly when at least one
            // matching account exists.
            while (rs.next()) {
                if(rs.getInt("suma")>0){
                    flag=true;                    
                }
            }
            rs.close();
            stmt.close();
        } catch (SQLException ex) {
            JOptionPane.showMessageDialog(null, ex.getMessage());
            System.out.println(ex.getMessage());
        }
        return flag;
    }
    /**
     * Cambiar formato de fecha
     * @Descripcion Cambiar el formato de la fecha
     * @param fecha
     * @return 
     */
    public String cambiarFormatoFecha(String fecha){
        String fechaN="";
        // The date cell's text must be day-first, dd/MM/yyyy; the output is year-first so its
        // first seven characters form the month key.
        SimpleDateFormat parseador = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat formateador = new SimpleDateFormat("yyyy/MM/dd");
        try{
            // The parser is lenient by default, so a day past the end of its month rolls into the
            // next month instead of failing, and any text after the year is ignored.
            Date date = parseador.parse(fecha);
            fechaN=formateador.format(date);                
        }
        catch(ParseException e){
            // On a parse error the dialog is shown and "" is returned, which makes the callers'
            // substring(0,7) throw.
            JOptionPane.showMessageDialog(null, e.getMessage());
        }
        System.out.println(fechaN);
        return fechaN;
    }
    /**
     * Siguiente partida a ingresar
     * @Descripcion Regresa el siguiente numero de partida para un mes contable, precedido por el tipo
     * @param conn
     * @param idEmpresa
     * @param fecha
     * @param idTipoPartida
     * @return 
     */
    public String LoadMaxPartida(Connection conn,String idEmpresa,String fecha,String idTipoPartida){
        try{
            Statement stmt = conn.createStatement();
            // The type prefix is cut off each id_partida, the rest is cast to an unsigned number
            // and the largest plus one is taken, within one company, type and month: with ids
            // CH007 and CH012 for type CH the result is 13.
            String sql="Select max(CONVERT(mid(id_partida,LENGTH('"+idTipoPartida+"')+1),UNSIGNED)) + 1 as max from aco_partidas " +
                        "where id_empresa = " + idEmpresa + " " +
                        "and id_tipo_partida = '" + idTipoPartida + "' " +
                        "and mid(mes_contable,1,7) = '" + fecha.substring(0,7) + "'";
            System.out.println(sql);
            String MaxId = "";
            ResultSet rs = stmt.executeQuery(sql);
            while (rs.next()){
                    MaxId = rs.getString("max");
            }
            // A month with no entries of this type gives a NULL maximum, so numbering starts at 1,
            // giving CH001.
            if(MaxId==null){
                    MaxId = "1";
            }
            if(MaxId.equals("")){
                    MaxId = "1";
            }
            rs.close();
            stmt.close();
            // The number is left-padded with zeros to three digits; numbers above 999 keep their
            // full width because padding never truncates.
            return idTipoPartida + RellenarCadena(MaxId, 3, "I", "0");

        }catch (Exception e){
            System.out.println(e);
        }

        return "0";
    }
    /**
     * Rellenar cadena
     * @Descripcion Completa la cadena con el relleno hasta la longitud indicada, a la izquierda ("I") o a la derecha
     * @param Cadena
     * @param Longitud
     * @param Lado
     * @param Relleno
     * @return 
     */
    public String RellenarCadena(String Cadena, int Longitud, String Lado, String Relleno){
        // Longitud becomes the number of characters still missing; when the text is already long
        // enough it is zero or negative, the loop does not run, and the text comes back unchanged.
        Longitud=Longitud-Cadena.length();
        for (int i = 0; i < Longitud; i++){
                // Any side other than "I" pads on the right; ("7", 3, "I", "0") gives "007".
                if(Lado.equals("I")){
                    Cadena = Relleno + Cadena;
                }else{
                    Cadena = Cadena + Relleno;
                }
        }
        return Cadena;
    }
    /**
     * Obtiene la fecha del sistema
     * @Descripcion Obtener la fecha del sistema
     * @return 
     */
    public String obtenerFecha(){
        // Today's date, in the same yyyy/MM/dd form as the document date, is stored as the entry's
        // insert date.
        Date fecha=new Date(Calendar.getInstance().getTimeInMillis());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
        String fechaTexto = formatter.format(fecha);
        System.out.println(fechaTexto);
        return fechaTexto;
    }
    /**
     * Cambiar el Tipo de partida a su id en Letra 
     * @Descripcion Cambia el nombre del Tipo de partida a su id en Letra
     * @param tipo
     * @return 
     */
    public String obtenerIdTipoPartida(String tipo){
        // Empty or all-space types fall back to "O".
        String cad="O";     
        // Spaces are removed and the text is upper-cased for matching, so "Caja Chica" becomes
        // CAJACHICA and maps to "CC".
        tipo=tipo.replaceAll(" ","");
        if(tipo.length()>0){
            
            switch (tipo.toUpperCase()) {
                case "CAJA":
                    
                    cad="C";
                    break;
                case "CAJACHICA":
                    
                    cad="CC";
                    break;
                case "EGRESO":
                    
                    cad="E";
                    break;
                case "CHEQUE":
                    
                    cad="CH";
                    break;
                case "DIARIO":
                    
                    cad="D";
                    break;
                case "DIARIOSPATRONALES":
                    
                    cad="DP";
                    break;
                case "GASTOS":
                    
                    cad="G";
                    break;
                case "INGRESOS":
                    
                    cad="I";
                    break;
                case "REMESA":
                    
                    cad="R";
                    break;
                case "COMPRAS":
                    
                    cad="CM";
                    break;
                case "VENTAS":
                    
                    cad="V";
                    break;
                case "TRANSFERENCIA":
                    
                    cad="T";
                    break;
                default:
                    
                    // Unknown types use their first character as typed, since the upper-cased copy
                    // was only used for the switch: "Nomina" gives "N", and a single-character
                    // type gives "O". The code's length sets how much LoadMaxPartida cuts from
                    // each id.
                    if(tipo.length()>1){
                        cad=tipo.substring(0, 1);
                    }
                    else{
                    
                        cad="O";     
                    }   
                    break;
            }
            
        }
        return cad;
    }
    /**
     * Centrar la ventana en la pantalla
     * @Descripcion Centrar la ventana en la pantalla
     * @param frame 
     */
    public void centerFrame(Frame frame) {
        Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
        // Dividing by 3 places the frame a third of the free space from the top-left corner: a
        // 398x222 frame on a 1920x1080 screen goes to (507, 286).
        int x = (int) ((dimension.getWidth() - frame.getWidth()) / 3);
        int y = (int) ((dimension.getHeight() - frame.getHeight()) / 3);
        frame.setLocation(x, y);
    }
    /**
     * Confirmar la transaccion
     * @Descripcion Envia COMMIT para confirmar los datos almacenados
     * @param conn 
     */
    public static void COMMIT(Connection conn){
        // Sent as a plain SQL statement on the shared connection, it ends the transaction opened
        // when autocommit was turned off; autocommit itself stays off, and an error is only shown
        // in a dialog.
        String sql="COMMIT";
        try {
            Statement stmt=conn.createStatement();
            stmt.executeUpdate(sql);
            stmt.close();
        } catch (SQLException e1) {
            JOptionPane.showMessageDialog(null, e1.toString());
        }
    }
    /**
     * Mensaje para cancelar la transaccion
     * @Descripcion Envia un mensaje para cancelar las transacciones
     * @param conn 
     */
    public static void ROLLBACK(Connection conn){
        // Discards every uncommitted insert on the shared connection; like COMMIT, a failure is
        // only shown in a dialog.
        String sql="ROLLBACK";
        try {
            Statement stmt=conn.createStatement();
            stmt.executeUpdate(sql);
            stmt.close();
        } catch (SQLException e1) {
            JOptionPane.showMessageDialog(null, e1.toString());
        }
    }
}
