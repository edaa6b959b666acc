package Mail;

import javax.microedition.lcdui.Graphics;

/**
 * Composant graphique de base.
 * Supporte la position, le remplissage et la bordure.
 */
public abstract class Component {

    /** Position du composant. */
    public int posX, posY;

    /** Taille du composant. */
    public int width, height;

    /** Le composant doit il être affiché? */
    public boolean visible = true;

    /** Style de la bordure. */
    public byte borderStyle = 15;

    /** Rayon de la bordure. */
    public int cornerRadiusX = 0, cornerRadiusY = 0;

    /** Couleur de remplissage */
    public int backgroundColor = 0xffffffff;

    /** Couleur et taille de bordure */
    public int borderWidth, borderColor;
    /** Couleur et taille de la bordure en cas de sélection */
    public int focusBorderWidth = 1, focusBorderColor = 0x00FFFFFF;

    /**  Le composant sera affiché avec une bordure spéciale si il a le focus. */
    public boolean focused = false;

    /** Cet écouteur recevra les mises à jour de statut du widget. */
    public ComponentListener listener = null;

    public Component(int id, int posX, int posY, int width, int height, int borderWidth, int borderColor, ComponentListener listener) {
        this.posX = posX;
        this.posY = posY;
        this.width = width;
        this.height = height;
        this.borderColor = borderColor;
        this.borderWidth = borderWidth;
        this.listener = listener;
    }

    /** Déplace le composant */
    public void move(int x, int y) {
        // Shifts by a relative amount; setPosition sets absolute coordinates.
        posX += x;
        posY += y;
    }

    /** Repositionne le composant */
    public void setPosition(int posX, int posY) {
        this.posX = posX;
        this.posY = posY;
    }

    /** Définit le style de bordure en cas de focus */
    public final void setFocusStyle(int width, int color) {
        focusBorderColor = color;
        focusBorderWidth = width;
    }

    /** Définit si le composant a le focus */
    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    /** Notifie l'écouteur qu'un évènement s'est produit. */
    public final void notifyListener(boolean state) {
        // Without a listener this does nothing.
        if(listener != null)listener.onStateChanged(this, state);
    }

    /** Dessine le fond puis la bordure */
    public void paint(Graphics g) {
        // An invisible component draws nothing, neither fill nor border.
        if(!visible) return;

        // A focused component with focusBorderWidth 0 gets no border at all, not its normal one.
        boolean colored = focused && focusBorderWidth != 0;
        int realarcwidth = 0, realarcheight = 0;
        int clrcurrent = g.getColor();

        //Calcule les rayons de la bordure si celle ci sera arrondie
        if(borderStyle == 15) {
            // Arc diameters are clamped to the size: radius 10 on a 15 px wide box gives 15, not
            // 20. Only style 15 uses arcs; with zero radii it falls back to four rectangle sides.
            realarcwidth = cornerRadiusX * 2 > width ? width : cornerRadiusX * 2;
            realarcheight = cornerRadiusY * 2 > height ? height : cornerRadiusY * 2;
        }

        //Rempli le fond si besoin
        if(backgroundColor != 0xffffffff) {
            // 0xffffffff means no fill, so that exact value cannot be used as a fill colour; white
            // is written 0x00FFFFFF.
            g.setColor(backgroundColor);
            //Remplissage arrondis
            if(borderStyle == 15
                && realarcwidth > 0 && realarcheight > 0
                ) DrawUtils.fillRoundRectBox(g, posX, posY, width, height, realarcwidth, realarcheight);
            //Remplissage rectangle simple
            else g.fillRect(posX, posY, width, height);
            // The caller's colour is restored after the fill and after the border, so paint leaves
            // g's colour unchanged.
            g.setColor(clrcurrent);
        }
        //Trace la bordure si besoin
        if(colored || !focused && borderWidth != 0) {
            int finalcolor = borderColor, finalpxwidth = borderWidth;
            if(colored) {
                finalcolor = focusBorderColor;
                finalpxwidth = focusBorderWidth;
            }
            g.setColor(finalcolor);
            //Border arrondies
            if(borderStyle == 15
                && realarcwidth > 0 && realarcheight > 0
               ) {
                //Epaisseur positive
                if(finalpxwidth > 0) {
                    // Draws the outer frame, then for each further pixel an inset frame plus a
                    // second one with arcs 2 px wider to fill gaps between curves. Width 3 gives
                    // insets 0, 2, 1.
                    DrawUtils.drawRoundRectFrame(g, posX, posY, width - 1, height - 1, realarcwidth, realarcheight);
                    while(--finalpxwidth > 0) {
                        DrawUtils.drawRoundRectFrame(g, posX + finalpxwidth, posY + finalpxwidth,
                                width - 1 - 2 * finalpxwidth, height - 1 - 2 * finalpxwidth,
                                realarcwidth - 2 * finalpxwidth, realarcheight - 2 * finalpxwidth);
                        DrawUtils.drawRoundRectFrame(g, posX + finalpxwidth, posY + finalpxwidth,
                                width - 1 - 2 * finalpxwidth, height - 1 - 2 * finalpxwidth,
                                realarcwidth - 2 * finalpxwidth + 2, realarcheight - 2 * finalpxwidth + 2);
                    }
                } //Epaisseur négative
                else if(finalpxwidth < 0) {
                    // A negative width draws outside the bounds, starting one pixel out.
                    DrawUtils.drawRoundRectFrame(g, posX - 1, posY - 1, width + 1, height + 1, realarcwidth, realarcheight);
                    for(; finalpxwidth < -1; ++finalpxwidth) {
                        DrawUtils.drawRoundRectFrame(g, posX + finalpxwidth, posY + finalpxwidth,
                                width - 1 - 2 * finalpxwidth, height - 1 - 2 * finalpxwidth,
                                realarcwidth - 2 * finalpxwidth, realarcheight - 2 * finalpxwidth);
                        DrawUtils.drawRoundRectFrame(g, posX + finalpxwidth, posY + finalpxwidth,
                                width - 1 - 2 * finalpxwidth, height - 1 - 2 * finalpxwidth,
                                realarcwidth - 2 * finalpxwidth + 2, realarcheight - 2 * finalpxwidth + 2);
                    }
                }
            } //Border rectangle simple
            else {
                //Border en mode remplissage (épaisseur positive)
                if(finalpxwidth > 0) {
                    // Bits select sides: 8 top, 4 bottom, 2 right, 1 left, and 15 draws all four.
                    // Positive widths are drawn inside the bounds.
                    if((borderStyle & 8) == 8) g.fillRect(posX, posY, width, finalpxwidth);
                    if((borderStyle & 4) == 4) g.fillRect(posX, posY + height - finalpxwidth, width, finalpxwidth);
                    if((borderStyle & 2) == 2) g.fillRect(posX + width - finalpxwidth, posY, finalpxwidth, height);
                    if((borderStyle & 1) == 1) g.fillRect(posX, posY, finalpxwidth, height);
                } //Border en mode débordement
                else if(finalpxwidth < 0) {
                    // Drawn outside the bounds. Top and bottom strips extend |width| past each
                    // side to cover the corners; left and right strips span only the height.
                    if((borderStyle & 8) == 8) g.fillRect(posX + finalpxwidth, posY + finalpxwidth, width - 2 * finalpxwidth, - finalpxwidth);
                    if((borderStyle & 4) == 4) g.fillRect(posX + finalpxwidth, posY + height, width - 2 * finalpxwidth, - finalpxwidth);
                    if((borderStyle & 2) == 2) g.fillRect(posX + width, posY, - finalpxwidth, height);
                    if((borderStyle & 1) == 1) g.fillRect(posX + finalpxwidth, posY, - finalpxwidth, height);
                }
            }
            g.setColor(clrcurrent);
        }
    }

    /** Rafraîchit le composant */
    public abstract void refresh();

    /** Traite une touche */
    public abstract void handleKey(int command);

}
