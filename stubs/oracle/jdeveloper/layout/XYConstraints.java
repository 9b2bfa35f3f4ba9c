// Stand-in for JDeveloper's XYConstraints, which no package registry serves: the x, y, width
// and height at which XYLayout places one child.
package oracle.jdeveloper.layout;

public class XYConstraints
{
    int x;
    int y;
    int width;
    int height;

    public XYConstraints(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
