/*
 * Holds one line of an accounting entry, with its account, amounts and text, and writes it as a
 * row of aco_partidas_detalle through insert. The caller sets the fields, then calls insert with
 * an open connection and the entry type code. That code is passed in rather than kept on the
 * object.
 */
package Datos;

import com.mysql.jdbc.Connection;

import java.sql.PreparedStatement;

public class beanPartidaDetalle
{
    private int idPartida=0;
    private String cuentaContable=null;
    private String nombreCuentaContable=null;
    private double debe=0;
    private double haber=0;
    private String concepto=null;
    private String detalle=null;
    private String comentario=null;

    public void setIdPartida(int _idpartida)
    {
        idPartida = _idpartida;
    }

    public int getIdPartida()
    {
        return idPartida;
    }

    public void setCuentaContable(String _cuentacontable)
    {
        cuentaContable = _cuentacontable;
    }

    public String getCuentaContable()
    {
        return cuentaContable;
    }

    public void setNombreCuentaContable(String _nombrecuentacontable)
    {
        nombreCuentaContable = _nombrecuentacontable;
    }

    public String getNombreCuentaContable()
    {
        return nombreCuentaContable;
    }

    public void setDebe(double _debe)
    {
        debe = _debe;
    }

    public double getDebe()
    {
        return debe;
    }

    public void setHaber(double _haber)
    {
        haber = _haber;
    }

    public double getHaber()
    {
        return haber;
    }

    public void setConcepto(String _concepto)
    {
        concepto = _concepto;
    }

    public String getConcepto()
    {
        return concepto;
    }

    public void setDetalle(String _detalle)
    {
        detalle = _detalle;
    }

    public String getDetalle()
    {
        return detalle;
    }

    public void setComentario(String _comentario)
    {
        comentario=_comentario;
    }

    public String getComentario()
    {
        return comentario;
    }

    /**
     * Of the fields, only idPartida, comentario, debe and haber reach the row; cuentaContable,
     * nombreCuentaContable, concepto and detalle are not written. The company id is fixed at 1,
     * and the statement is closed even when the update fails.
     */
    public void insert(Connection conn, String idTipoPartida) throws Exception
    {
        String sql = "INSERT INTO aco_partidas_detalle(ID_EMPRESA, ID_PARTIDA, ID_TIPO_PARTIDA, COMENTARIO," +
                     "DEBE, HABER) VALUES(?,?,?,?,?,?)";
        PreparedStatement stmt = conn.prepareStatement(sql);
        stmt.setInt(1,1);
        // Sent as text in the ID_PARTIDA column, the same column name that beanPartida.insert
        // fills, so idPartida 15 is sent as "15".
        stmt.setString(2,String.valueOf(getIdPartida()));
        stmt.setString(3,idTipoPartida);
        stmt.setString(4,getComentario());
        stmt.setDouble(5,getDebe());
        stmt.setDouble(6,getHaber());
        try {
            stmt.executeUpdate();
        } finally {
            stmt.close();
        }
    }
}
