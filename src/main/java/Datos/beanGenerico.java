package Datos;

/**
 * An id and a name, as one item of a combo. toString gives the name, which the combo shows.
 */
public class beanGenerico
{
    private String id = null;
    private String nombre = null;

    public beanGenerico(String _id, String _nombre)
    {
        id = _id;
        nombre = _nombre;
    }

    public String getId()
    {
        return id;
    }

    public String toString()
    {
        return nombre;
    }
}
