/*
 * Holds one accounting entry header in plain get/set fields and writes it as one row of
 * aco_partidas through insert, using an open MySQL connection from the caller. The caller sets the
 * fields first, and insert reads them back through the getters.
 */
package Datos;

import com.mysql.jdbc.Connection;

import java.sql.PreparedStatement;

public class beanPartida
{
    private String fecha = null;
    private String cuenta = null;
    private String tipo = null;
    private int numero = 0;
    private String concepto = null;
    private int idPartida = 0;
    private String idTipo=null;

    public void setFecha(String _fecha)
    {
        fecha = _fecha;
    }

    public String getFecha()
    {
        return fecha;
    }

    public void setCuenta(String _cuenta)
    {
        cuenta = _cuenta;
    }

    public String getCuenta()
    {
        return cuenta;
    }

    public void setTipo(String _tipo)
    {
        tipo = _tipo;
    }

    public String getTipo()
    {
        return tipo;
    }

    public void setNumero(int _numero)
    {
        numero = _numero;
    }

    public int getNumero()
    {
        return numero;
    }

    public void setConcepto(String _concepto)
    {
        concepto = _concepto;
    }

    public String getConcepto()
    {
        return concepto;
    }

    public void setIdPartida(int _idpartida)
    {
        idPartida = _idpartida;
    }

    public int getIdPartida()
    {
        return idPartida;
    }

    /**
     * Binds all eight placeholders and runs one INSERT, with the company id fixed at 1 and the
     * accounting month at the literal "enero". Any SQL error goes to the caller after the
     * statement is closed.
     */
    public void insert(Connection conn) throws Exception
    {
        String sql = "INSERT INTO aco_partidas(ID_EMPRESA, ID_PARTIDA, ID_TIPO_PARTIDA, FECHA_DOCUMENTO, FECHA_INGRESO," +
                     "CONCEPTO, NUM_DOCUMENTO, MES_CONTABLE) VALUES(?,?,?,?,?,?,?,?)";
        PreparedStatement stmt = conn.prepareStatement(sql);
        stmt.setInt(1,1);
        stmt.setString(2,String.valueOf(getIdPartida()));
        // Only the first two characters of tipo are stored, so "DIARIO" becomes "DI". A null tipo,
        // or one shorter than two characters, throws here.
        stmt.setString(3,getTipo().substring(0,2));
        stmt.setString(4,getFecha());
        // fecha fills both FECHA_DOCUMENTO and FECHA_INGRESO.
        stmt.setString(5,getFecha());
        stmt.setString(6,getConcepto());
        stmt.setString(7,String.valueOf(getNumero()));
        stmt.setString(8,"enero");
        try {
            stmt.executeUpdate();
        } finally {
            stmt.close();
        }
    }

    public void setIdTipo(String idTipo)
    {
        this.idTipo = idTipo;
    }

    public String getIdTipo()
    {
        return idTipo;
    }
}
