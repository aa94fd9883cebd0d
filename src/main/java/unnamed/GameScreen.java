/*
 * Implements a full-screen game canvas that draws through a shared model, which supplies its
 * images and font strips, holds the current page index and receives the last pressed key code.
 * Construction maps soft, direction and fire key codes into static fields by probing device key
 * names. Text is drawn from bitmap font strips, one clipped cell per character. drawPagedText
 * feeds model.page into drawWrappedText, which splits words with splitWords, wraps them into lines
 * and pages, and draws each line with drawText. Whether the last word fell on the requested page
 * is written back to model.lastPage.
 */
package unnamed;

import com.torretia.framework.GameModel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class GameScreen extends GameCanvas {
    public GameModel model;
    /**
     * Static key codes are shared by every instance and rewritten by mapKeys on each construction;
     * direction and fire codes keep these defaults unless a key-name scan finds a match.
     */
    public static int softLeftKey;
    public static int softRightKey;
    public static int fireKey = -5;
    public static int upKey = -1;
    public static int downKey = -2;
    public static int leftKey = -3;
    public static int rightKey = -4;

    public GameScreen(GameModel model) {
        // Passing false leaves key events unsuppressed, so keyPressed callbacks reach the model.
        super(false);
        setFullScreenMode(true);
        this.model=model;
        mapKeys();
    }

    public void paint(Graphics g) {
        drawInfo(g);
    }

    public void drawInfo(Graphics g) {
        g.setColor(255,255,255);
        g.fillRect(0,0,getWidth(),getHeight());
        g.setColor(255,255,255);
        g.drawImage(model.images[0],0,0,Graphics.TOP|Graphics.LEFT);
        // getAppProperty yields null for an absent attribute, which string concatenation renders
        // as "null".
        g.drawString("Dim = "+model.midlet.getAppProperty("MPP-Width")+", "+model.midlet.getAppProperty("MPP-Height"),0,0,Graphics.TOP|Graphics.LEFT);
        g.drawString(model.midlet.getAppProperty("MIDlet-Name"),0,15,Graphics.TOP|Graphics.LEFT);
        g.drawString(model.midlet.getAppProperty("Configuration")+", v."+model.midlet.getAppProperty("MIDlet-Version"),0,30,Graphics.TOP|Graphics.LEFT);
    }
    
    /**
     * serviceRepaints blocks until the queued paint has run, so the screen is current when this
     * returns.
     */
    public final void refresh() {
        repaint();
        serviceRepaints();
    }
    
    public int getWidth() {
        return super.getWidth();
    }

    
    /**
     * Soft keys default to -6 and -7; if a device-specific class loads, -1 and -4 are used instead
     * and the name scan is skipped entirely.
     */
    public final void mapKeys() {
        softLeftKey=-6;
        softRightKey=-7;
        try {
            Class.forName("com.siemens.mp.game.Light");
            softLeftKey=-1;
            softRightKey=-4;
        } catch (ClassNotFoundException e) {
            // The probe of 21 runs before the probe of -6, so when both report a soft key name, -6
            // and -7 win.
            try {
                if (getKeyName(21).toUpperCase().indexOf("SOFT")>=0) {
                    softLeftKey=21;
                    softRightKey=22;
                }
                if (getKeyName(-6).toUpperCase().indexOf("SOFT")>=0) {
                    softLeftKey=-6;
                    softRightKey=-7;
                }
            } catch (Exception ee) {}
            // Scans every code from -127 to 126; getKeyName throws for codes the device does not
            // support, and each such failure is swallowed so the scan continues, with later
            // matches overwriting earlier ones.
            for (int i=-127;i<127;i++) {
                try {
                    if (getKeyName(i).toUpperCase().indexOf("SOFT")>=0||
                        getKeyName(i).toUpperCase().indexOf("SELECTION")>=0)
                    {
                        // A soft or selection name containing both a left marker and a right
                        // marker is assigned to both soft keys.
                        if (getKeyName(i).indexOf("1")>=0||
                            getKeyName(i).toUpperCase().indexOf("LEFT")>=0)
                        {
                            softLeftKey=i;
                        }
                        if (getKeyName(i).indexOf("2")>=0||
                            getKeyName(i).toUpperCase().indexOf("RIGHT")>=0)
                        {
                            softRightKey=i;
                        }
                    } else if (getKeyName(i).toUpperCase().indexOf("UP")>=0) {
                        upKey=i;
                    } else if (getKeyName(i).toUpperCase().indexOf("DOWN")>=0) {
                        downKey=i;
                    } else if (getKeyName(i).toUpperCase().indexOf("LEFT")>=0) {
                        leftKey=i;
                    } else if (getKeyName(i).toUpperCase().indexOf("RIGHT")>=0) {
                        rightKey=i;
                    } else if (getKeyName(i).toUpperCase().indexOf("SELECT")>=0||
                               getKeyName(i).toUpperCase().indexOf("FIRE")>=0)
                    {
                        fireKey=i;
                    }
                } catch (Exception ee) {}
            }
            
        }
    }
    
    public void keyPressed(int i) {
        // Only the latest press is kept; releases are ignored, so the model sees a key until
        // another press replaces it.
        model.keyCode = i;
    }

    public void keyReleased(int i) {}

    public void hideNotify() {}

    /**
     * Every strip shares the cell width of imgs[0] (its width divided by 16) and the height of
     * imgs[0], and the space argument adds extra pixels after each cell.
     */
    public void drawText(Graphics g,Image[] imgs, String str, int x, int y, int space, int allign) {
        char[] d = str.toCharArray();
        int c,a,b;
        c=a=b=0;
        int lw=imgs[0].getWidth()/16, lh=imgs[0].getHeight();
        int dx;
        // Vertical anchors move y up: BOTTOM by a full cell height, VCENTER by half; for example
        // lh of 12 with VCENTER gives y minus 6.
        if((allign & Graphics.BOTTOM)!=0) y-=lh;
        if((allign & Graphics.VCENTER)!=0) y-=lh>>1;
        // Right alignment shifts x left by the full run width, which is characters times
        // (lw+space), with no glyph measuring.
        if((allign & Graphics.HCENTER)!=0) x-=(d.length*(lw+space))>>1; else if((allign & Graphics.RIGHT)!=0) x-=d.length*(lw+space);
        for(dx=x,c=0;c<d.length;c++,dx+=lw+space) {
           // Each character range picks a strip b and a cell index a within it; for example 'C'
           // (67) gives b of 3 and a of 2.
           if(d[c]>31 && d[c]<48) {b=0; a=d[c]-32;}
           else if(d[c]>47 && d[c]<58) {b=1; a=d[c]-48;}
           else if(d[c]>57 && d[c]<65) {b=2; a=d[c]-58;}
           else if(d[c]>64 && d[c]<91) {b=3; a=d[c]-65;}
           else if(d[c]>90 && d[c]<97) {b=4; a=d[c]-91;}
           else if(d[c]>96 && d[c]<123) {b=5; a=d[c]-97;}
           else if(d[c]>122 && d[c]<127) {b=6; a=d[c]-123;}
           else if(d[c]>160 && d[c]<192) {b=6; a=d[c]-161+5;}
           else if(d[c]>191 && d[c]<224&& d[c]!=8226) {b=7; a=d[c]-192;}
           else if(d[c]>223 && d[c]<256) {b=8; a=d[c]-224;}

           else if(d[c]==8226) {b=6; a=27;}

          // Clipping to one cell, then drawing the strip shifted left by a*lw, shows only cell a;
          // for 'C' with lw of 6 the strip is drawn at dx minus 12.
          g.setClip(dx,y,lw,lh);
          g.drawImage(imgs[b],dx-a*lw,y,Graphics.LEFT|Graphics.TOP);
        }
        // Resets the clip to the whole canvas, replacing any clip the caller had set.
        g.setClip(0,0,getWidth(),getHeight());
    }
    
    public final int getTextWidth(String str) {
        // Assumes a fixed-width font of strip width/16 per character, using fontImages rather
        // than the imgs passed to drawText, and it ignores per-character spacing.
        return (model.fontImages[0].getWidth()/16)*str.length();
    }
    
    /**
     * Returns true only when the final word lands on page pageSelect; fh is per-character spacing
     * and sh is the gap between lines. Words starting with a newline force a line break, and words
     * starting with a carriage return force a page break.
     */
    public final boolean drawWrappedText(Graphics g, Image[] imgs, String str, int pageSelect, int x, int y, int w, int h, int fh, int sh, int allign) {
        int lw=imgs[0].getWidth()/16, lh=imgs[0].getHeight();
        boolean fits=false;
        
        String[] w_arr = splitWords(str);
        int y_count=0,line_w=0,line_count=0,add_y,new_line,first_line;
        // Lines per page; for example h of 100, lh of 10 and sh of 2 give 8. A height below lh+sh
        // gives 0, and the modulo in the page-break branch would then throw ArithmeticException.
        int maxLines=(h/(lh+sh));
        int pageLineStart,pageLineEnd;
        
        boolean TEXT_HCENTER= allign == (Graphics.HCENTER|Graphics.TOP);
        boolean TEXT_RIGHT= allign == (Graphics.RIGHT|Graphics.TOP);

        String curr_line="",curr_word;
        int curr_word_w=0;

        for (int i=0;i<w_arr.length;i++) {
            new_line=0;
            boolean isLast=(i==w_arr.length-1);
            first_line=0;
            if ((curr_word=w_arr[i]).startsWith("\n")) {
                curr_word=curr_word.substring(1,curr_word.length());
                new_line=1;
            }
            if ( curr_word.startsWith("\r") )
            {
                  curr_word=curr_word.substring(1,curr_word.length());
                  first_line=1;
            }
            
            pageLineStart=pageSelect*maxLines;
            pageLineEnd=pageLineStart+maxLines;

            // A word's width counts the fixed glyph width plus fh for each character, matching the
            // spacing drawText applies.
            curr_word_w=getTextWidth(curr_word)+curr_word.length()*fh;
            // A line breaks on a leading newline or when adding the word would reach w; a carriage
            // return overrides this and takes the page-break branch.
            boolean hasToBreakLine = !(new_line==0 && line_w+curr_word_w<w);

            if ( hasToBreakLine && first_line==0 )
            {
                // A line is drawn only when it is finished, and only if its index falls within the
                // selected page; lines on other pages still advance line_count so the paging stays
                // consistent.
                add_y=y+(lh+sh)*(line_count-pageLineStart);
                if (line_count>=pageLineStart && line_count<pageLineEnd) {
                   if (TEXT_HCENTER)
                   {
                       // Centring uses line_w, which includes the trailing space added after each
                       // word.
                       int textX = (x+(w/2))-(line_w/2);
                       drawText(g, imgs, curr_line,textX,add_y,fh,Graphics.LEFT|Graphics.TOP);
                   }
                   else
                   if (TEXT_RIGHT)
                       drawText(g, imgs, curr_line,(x+w)-(line_w),add_y,fh,Graphics.LEFT|Graphics.TOP);
                   else
                       drawText(g, imgs, curr_line,x,add_y,fh,Graphics.LEFT|Graphics.TOP);
                }
                line_count++;
                int span_w=getTextWidth(" ");
                curr_line=curr_word+" ";
                line_w=curr_word_w+span_w;
                if ( line_count>=pageLineStart
                     && line_count<pageLineEnd ) {
                   // fits ends up true only if the last word is placed on the selected page, since
                   // any earlier word sets it to false.
                   fits = isLast;
                   if ( isLast )
                   {
                        add_y=y+(lh+sh)*(line_count-pageLineStart);
                        if (TEXT_HCENTER)
                        {
                            int textX = (x+(w/2))-(line_w/2);
                            drawText(g, imgs, curr_line,textX,add_y,fh, Graphics.LEFT|Graphics.TOP);
                        }
                        else
                        if (TEXT_RIGHT)
                           drawText(g, imgs, curr_line,(x+w)-line_w,add_y,fh, Graphics.LEFT|Graphics.TOP);
                        else
                           drawText(g, imgs, curr_line,x,add_y,fh, Graphics.LEFT|Graphics.TOP);
                   }
                }
            }
            else if ( first_line==1 ) // forced page break
            {
                add_y=y+(lh+sh)*(line_count-pageLineStart);
                if (line_count>=pageLineStart && line_count<pageLineEnd)
                   if (TEXT_HCENTER)
                   {
                       int textX = (x+(w/2))-(line_w/2);
                       drawText(g, imgs, curr_line,textX,add_y,fh, Graphics.LEFT|Graphics.TOP);
                   }
                   else
                   if (TEXT_RIGHT)
                       drawText(g, imgs, curr_line, (x+w)-line_w,add_y,fh, Graphics.LEFT|Graphics.TOP);
                   else
                       drawText(g, imgs, curr_line, x,add_y,fh, Graphics.LEFT|Graphics.TOP);

                // Skips line_count ahead to the last line of the current page so the increment
                // below opens a new page; with maxLines of 8 and line_count of 2, 3 mod 8 is 3,
                // line_count becomes 7, then 8.
                if ( ((line_count+1) % maxLines)!=0 )
                {
                   int nextPageBreak = (line_count+1) % maxLines;
                   line_count += ((maxLines - nextPageBreak));
                }
                line_count++;

                int span_w=getTextWidth(" ");
                curr_line=curr_word+" ";
                line_w=curr_word_w+span_w;
                if (line_count>=pageLineStart && line_count<pageLineEnd) {
                   fits = isLast;
                   if ( isLast )
                   {
                      add_y=y+(lh+sh)*(line_count-pageLineStart);
                      if (TEXT_HCENTER)
                      {
                          int textX = (x+(w/2))-(line_w/2);
                          drawText(g, imgs, curr_line,textX,add_y,fh, Graphics.LEFT|Graphics.TOP);
                      }
                      else
                      if (TEXT_RIGHT)
                           drawText(g, imgs, curr_line,(x+w)-line_w,add_y,fh, Graphics.LEFT|Graphics.TOP);
                      else
                           drawText(g, imgs, curr_line,x,add_y,fh, Graphics.LEFT|Graphics.TOP);
                   }
                }
            }
            else
            {
              // The word joins the current line, which is drawn only once a later word breaks it
              // or this word is the last.
              curr_line=curr_line+curr_word+" ";
              int span_w=getTextWidth(" ");
              line_w+=curr_word_w+span_w;

              if (line_count>=pageLineStart && line_count<pageLineEnd) {
                 fits = isLast;
                 if ( isLast )
                 {
                     add_y=y+(lh+sh)*(line_count-pageLineStart);
                     if (TEXT_HCENTER)
                     {
                         int textX = (x+(w/2))-(line_w/2);
                         drawText(g, imgs, curr_line,textX,add_y,fh, Graphics.LEFT|Graphics.TOP);
                     }
                     else
                     if (TEXT_RIGHT)
                          drawText(g, imgs, curr_line,(x+w)-line_w,add_y,fh, Graphics.LEFT|Graphics.TOP);
                     else
                          drawText(g, imgs, curr_line,x,add_y,fh, Graphics.LEFT|Graphics.TOP);
                 }
              }
            }
        }
        
        return fits;
    }
    /**
     * Two passes: the first counts spaces to size the array, the second fills it. Consecutive
     * spaces yield empty words, an empty string yields one empty word, and newline characters stay
     * inside the word after a space, which is how drawWrappedText sees them as leading markers.
     */
    public static String[] splitWords(String str) {
        int a,b=0;
        String tmp_str=str;
        while((a=tmp_str.indexOf(' '))!=-1) {
            tmp_str = tmp_str.substring(a+1,tmp_str.length());
            b++;
        }
        b++;
        String[] arrd = new String[b];
        tmp_str=str;
        b=0;
        while((a=tmp_str.indexOf(' '))!=-1) {
            arrd[b] = tmp_str.substring(0,a);
            tmp_str = tmp_str.substring(a+1,tmp_str.length());
            b++;
        }
        arrd[b] = tmp_str;
        return arrd;
    }
    
    public final void drawImageWithBackground(Graphics g, Image img, int x, int y, int allign) {
        // The whole canvas is cleared to white before the image is drawn, so anything painted
        // earlier is erased.
        fillBackground(g,0xFFFFFF);
        g.drawImage(img,x,y,allign);
    }
    public final void fillBackground(Graphics g,int bgColor) {
        g.setColor(bgColor);
        g.fillRect(0,0,getWidth(),getHeight());
    }
    
    public final void drawPagedText(Graphics g, String title, String text,
                            int x, int y, int w, int h,
                            int font_height, int row_space, int tag)
    {
        // The result of drawWrappedText, whether the text ended on the current page, is stored in
        // lastPage.
        int pageSel = model.page;

        // The title is centred on half the canvas width at y of 1 and drawn with the same font
        // strips as the body text.
        if (title!=null)
            drawText(g,model.fontImages,title,
                     getWidth()>>1,1,font_height,Graphics.HCENTER|Graphics.TOP);
                     
        // The tag is Graphics.LEFT, RIGHT or HCENTER; any other value is drawn left-aligned.
        switch (tag)
        {
            case Graphics.LEFT:
                model.lastPage = drawWrappedText(g,model.fontImages, text,
                                                  pageSel, x,y, w, h,
                                                  font_height,
                                                  row_space,
                                                  Graphics.LEFT|Graphics.TOP);

            break;
            case Graphics.RIGHT:
                model.lastPage = drawWrappedText(g,model.fontImages, text,
                                                  pageSel, x,y, w, h,
                                                  font_height,
                                                  row_space,
                                                  Graphics.RIGHT|Graphics.TOP);
            break;
            case Graphics.HCENTER:
                 model.lastPage = drawWrappedText(g,model.fontImages, text,
                                                     pageSel, x, y, w, h,
                                                     font_height,
                                                     row_space,
                                                     Graphics.HCENTER|Graphics.TOP);

            break;
            default:
                 model.lastPage = drawWrappedText(g,model.fontImages, text,
                                                     pageSel, x,y, w, h,
                                                     font_height,
                                                     row_space,
                                                     Graphics.LEFT|Graphics.TOP);
        }
    }
}
