/*
 * Empty class sharing its name with the loader thread nested in Importar.
 */
package Procesos;

public class iniciarCarga {
}
