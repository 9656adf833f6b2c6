/*
 * A splash scene run as a small state machine on state and a frame counter that update() advances
 * once per call. advanceLoad() first starts the music, computes layout offsets and loads twelve
 * images that paint() indexes by number. State -100 shows the game logo. With sound available it
 * then moves to -50, a prompt the user leaves by pressing key -7 (sound off) or -6 (sound on).
 * Without sound it goes straight to -30. State -30 plays a frame-keyed logo animation and, once
 * frame reaches 38, hands off through controller.changeState(3). release() drops the images
 * afterwards.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScene extends Screen
{
    /**
     * Counts update() calls since the last state change, and drives both timing and the -30
     * animation.
     */
    private int frame = 0;                              // Stores a frame counter.
    private Image[] images = null;                      // Holds the images for this scene.

    public int state = 0;                               // Stores the scene's current state.

    // Parallax Scolling Backdrop
    private int a1 = 0;                                 // pos for image 1
    /**
     * a1 and a2 stay 208 apart and wrap in update() while the state is -50.
     */
    private int a2 = 0;                                 // pos for image 2
    private int x = 0;
    private int y = 0;
    
	// Method: SplashScene()
	// Purpose: Creates a SplashScene object.
    public SplashScene(GameController gc)
    {
        super();

        controller = gc;
        // The scene starts on the plain logo state.
        state = -100;
    }

	///////////////////////////////////////////////////////////////////////////
	// Loads resources needed for the scene.
	///////////////////////////////////////////////////////////////////////////
    public final boolean advanceLoad()
    {
        boolean shouldBreak = true;

        // Step 0 does all the loading and returns true without advancing loadStep; every other
        // step returns false and increments it.
        switch (loadStep)
        {
            case 0: if (!Screen.noSound)
                    {
                        Screen.music.track = "sound1.mid";
                        Screen.music.play(-1);
                    }

                    // Both offsets are half of the screen width's surplus over 176 and 208; a
                    // width of 240 gives x = 32 and y = 16. Every drawing position in the -30
                    // animation is relative to x.
                    x = (Screen.width - 176) >> 1;
                    y = (Screen.width - 208) >> 1;

                    a1 = y;
                    a2 = y - 208;

                    images = new Image[12];
                    {
                        images[0] = Draw.loadImage("/logo/gameLogo.png");
                        images[1] = Draw.loadImage("/logo/11.png");

                        images[2] = Draw.loadImage("/logo/bg.png");
                        images[3] = Draw.loadImage("/logo/logo2.png");
                        images[4] = Draw.loadImage("/logo/logo0.png");
                        images[5] = Draw.loadImage("/logo/logo1.png");
                        images[6] = Draw.loadImage("/logo/xian.png");
                        images[7] = Draw.loadImage("/logo/logo51.png");
                        images[8] = Draw.loadImage("/logo/logo5.png");
                        images[9] = Draw.loadImage("/logo/logo52.png");
                        images[10] = Draw.loadImage("/logo/logo3.png");

                        // Indices 10 and 11 load the same file, which paint() draws at two
                        // different positions in the final frames.
                        images[11] = Draw.loadImage("/logo/logo3.png");
                    }

                    return true;

            // Other steps return false, so the load is called again.
            default: shouldBreak = false;
                     loadStep++;
                     break;
        }

        return shouldBreak;
    }

	///////////////////////////////////////////////////////////////////////////
	// Draws the game.
	///////////////////////////////////////////////////////////////////////////
    public final void paint(Graphics g)
    {
        // The whole screen is cleared to black each paint, so every state redraws its full
        // picture.
        g.setColor(0x000000);
        g.fillRect(0, 0, Screen.width, Screen.height);

        // Column offsets for the animation pieces; with x = 32 they are a = 44, b = 42 and c =
        // 146.
        int a = x + 12;
        int b = x + 10;
        int c = x + 114;

        switch (state)
        {
            case -100: g.drawImage(images[0], Screen.centerX, Screen.centerY,Graphics.HCENTER | Graphics.VCENTER);
                       break;

            case -50: 
                       g.drawImage(images[0], Screen.centerX, Screen.centerY,Graphics.HCENTER | Graphics.VCENTER);
                       // The clip is reset to the full screen here because the -30 branch narrows
                       // it.
                       g.setClip(0,0,Screen.width, Screen.height);
                       if(!Screen.noSound){
                       // Tiles images[6] every 7 pixels along a row 34 pixels above the bottom.
                       // Width/7 + 1 tiles cover the remainder: a width of 240 gives 35 tiles
                       // reaching x = 245.
                       for (int index = 0; index < (Screen.width / 7) + 1; index++){
                            g.drawImage(images[6],index*7,Screen.height-34,Graphics.LEFT | Graphics.TOP);
                       }
                       // Places images[1] regions 21 by 22 pixels at x 0 and x width - 21, on the
                       // bottom 22 pixel rows.
                       Draw.drawRegion(g,images[1],0,0,Screen.height-22,21,22);
                       Draw.drawRegion(g,images[1],1,Screen.width-21,Screen.height-22,21,22);
                      }else{
                           // Without sound the same strip runs as a vertical column 34 pixels from
                           // the right edge.
                           for (int index = 0; index < (Screen.height / 7) + 1; index++){
                            g.drawImage(images[6],Screen.width-34,index*7,Graphics.LEFT | Graphics.TOP);
                       }
                      }
                       break;

            case -30:
                        g.drawImage(images[2], Screen.centerX, Screen.centerY,Graphics.HCENTER | Graphics.VCENTER);
                        // Restricts the animation to a 156 by 83 box, so pieces drawn at offsets
                        // slide in and out of view at its edges.
                        g.setClip(x+10, Screen.centerY-48, 156, 83);
                        // Each branch is one keyframe. Frames 7 and 9 match none of them, so only
                        // the background shows on those frames. Frame 21 and later keep the final
                        // layout until the hand-off at frame 38.
                        if (frame < 6){
                            g.drawImage(images[3], a, Screen.centerY-23,Graphics.LEFT | Graphics.TOP);
                            g.drawImage(images[4], a+52, Screen.centerY-15,Graphics.LEFT | Graphics.TOP);
                            g.drawImage(images[5], a+52+51, Screen.centerY-15,Graphics.LEFT | Graphics.TOP);
                        }
                        else if (frame == 6){
                            g.drawImage(images[3], a, Screen.centerY-23+15,Graphics.LEFT | Graphics.TOP);
                            g.drawImage(images[4], a+52, Screen.centerY,Graphics.LEFT | Graphics.TOP);
                            g.drawImage(images[5], a+52+51, Screen.centerY,Graphics.LEFT | Graphics.TOP);
                        }
                        else if (frame == 8){
                            g.drawImage(images[8], x+62, Screen.centerY-42,Graphics.LEFT | Graphics.TOP);
                        }
                        else if (frame == 10){
                            g.drawImage(images[8], x+62, Screen.centerY-42,Graphics.LEFT | Graphics.TOP);
                            g.drawImage(images[7], c, Screen.centerY-48+16,Graphics.LEFT | Graphics.TOP);
                        }
                        else if (frame == 11||frame == 13){
                            g.drawImage(images[7], b, Screen.centerY-48+16,Graphics.LEFT | Graphics.TOP);
                            g.drawImage(images[9], c, Screen.centerY-48+16,Graphics.LEFT | Graphics.TOP);
                        }
                        else if (frame == 12){
                            g.drawImage(images[9], b, Screen.centerY-48+16+16-16,Graphics.LEFT | Graphics.TOP);
                            g.drawImage(images[8], x+62, Screen.centerY-48+16+16-16-10,Graphics.LEFT | Graphics.TOP);
                            g.drawImage(images[7], c, Screen.centerY-48+16,Graphics.LEFT | Graphics.TOP);
                        }
                        else if(frame == 14){
                            g.drawImage(images[3], x+62+2, Screen.centerY-10,Graphics.LEFT | Graphics.TOP);
                            g.drawImage(images[8], c, Screen.centerY-48+16+16-16-10,Graphics.LEFT | Graphics.TOP);
                        }
                        else if(frame == 15){
                            g.drawImage(images[8], b, Screen.centerY-48+16+16-16-10,Graphics.LEFT | Graphics.TOP);
                            g.drawImage(images[3], x+62+2, Screen.centerY+16-32,Graphics.LEFT | Graphics.TOP);
                        }
                        else if(frame == 16){
                            g.drawImage(images[3], x+62+2, Screen.centerY-16-6,Graphics.LEFT | Graphics.TOP);
                            g.drawImage(images[8], c, Screen.centerY-48+16+16-16-10,Graphics.LEFT | Graphics.TOP);
                        }
                        else if(frame == 17){
                             g.drawImage(images[10], b+2, Screen.centerY-10-6,Graphics.LEFT | Graphics.TOP);
                             g.drawImage(images[3], x+62+2, Screen.centerY-16-6-4,Graphics.LEFT | Graphics.TOP);
                            
                        }else if(frame == 18){
                             g.drawImage(images[10], b+2, Screen.centerY-16-6,Graphics.LEFT | Graphics.TOP);
                             g.drawImage(images[3], x+62+2, Screen.centerY-16-6,Graphics.LEFT | Graphics.TOP);
                             g.drawImage(images[8], c, Screen.centerY-42-6,Graphics.LEFT | Graphics.TOP);
                             
                        }else if(frame == 19){
                             g.drawImage(images[10], b+2, Screen.centerY-16-6-4,Graphics.LEFT | Graphics.TOP);
                             g.drawImage(images[3], x+62+2, Screen.centerY-16-6,Graphics.LEFT | Graphics.TOP);
                             
                        }
                        else if(frame == 20){
                             g.drawImage(images[10], b+2, Screen.centerY-16-6,Graphics.LEFT | Graphics.TOP);
                             g.drawImage(images[3], x+62+2, Screen.centerY-16-6,Graphics.LEFT | Graphics.TOP);
                             g.drawImage(images[11], c+2, Screen.centerY-12,Graphics.LEFT | Graphics.TOP);
                        }
                        else if(frame >= 21){
                             g.drawImage(images[10], b+2, Screen.centerY-16-6,Graphics.LEFT | Graphics.TOP);
                             g.drawImage(images[3], x+62+2, Screen.centerY-16-6,Graphics.LEFT | Graphics.TOP);
                             g.drawImage(images[11], c+2, Screen.centerY-10-12,Graphics.LEFT | Graphics.TOP);
                        }
                        // Restored so that later drawing, including the next paint, is not
                        // confined to the animation box.
                        g.setClip(0,0,Screen.width, Screen.height);
                       break;
        }
    }

	///////////////////////////////////////////////////////////////////////////
	// Updates logic for the game.
	///////////////////////////////////////////////////////////////////////////
    public final void update()
    {
        switch (state)
        {
            // Moves both positions 4 pixels per update, and each wraps back by 208 on reaching its
            // limit. For example, a1 runs from y up to y + 208 and then restarts at y.
            case -50: a1 += 4;
                      a2 += 4;

                      if (a1 >= y + 208){
                          a1 = y;
                      }
                      if (a2 >= y){
                          a2 = y - 208;
                      }
                      break;
            case -100:
                        if(! Screen.noSound){
                        // With sound the logo holds for about 5 updates before the prompt; without
                        // sound it holds for about 21 and the prompt is skipped.
                        if (frame > 4)
                        {
                            // frame is zeroed on each transition so the next state times itself
                            // from 0.
                            frame = 0;
                            state = -50;
                        }
                       }else{
                          if (frame > 20)
                        {
                            frame = 0;
                            state = -30;
                        }  
                       }
                      break;
            case -30: if (frame >= 38)
                      {
                         // Music is stopped before the hand-off only when the user chose sound on;
                         // the -7 key path has already stopped it.
                         if(Screen.soundOn)
                            Screen.music.stop();
                              controller.changeState(3);
                      }
        }

        ++frame;

        // Keeps the counter bounded on long runs by restarting it at 0.
        if (frame > 100000)
        {
            frame = 0;

            if (state == -30)
            {
                if (frame == 6)
                {
                    frame = 6;
                }
            }
        }
    }

	///////////////////////////////////////////////////////////////////////////
	// Defines how to respond when a key is pressed.
	///////////////////////////////////////////////////////////////////////////
    public final void keyPressed(int keyCode)
    {
         int key = KeyMapper.mapKey(keyCode);
        
         // Keys only act during the -50 prompt; presses in other states are ignored.
         if(state == -50){
        switch (key)
        {
            case -7:
                Screen.soundOn = false;
                Screen.music.stop();
                // Both choices zero frame, so the -30 animation always begins at its first
                // keyframe.
                frame = 0;
                a1 = 0;
                state = -30;
                            
                break;
            case -6:
                Screen.soundOn = true;
                frame = 0;
                a1 = 0;
                state = -30;
                Screen.soundOn = true;
                  // Playback starts only when the device has sound, even though soundOn is set
                  // unconditionally.
                  if(! Screen.noSound&&  Screen.soundOn){
                      Screen.music.play();
                  }
                break;
         }
         
         }
    
    }
    
    public final void keyReleased(int keyCode)
    {
    }

	// Method: releaseImages()
	// Purpose: Removes images from memory when scene is switched.
    private void releaseImages()
    {
        // Requires advanceLoad() to have filled images; otherwise images.length has no array to
        // read.
        for (int index = 0; index < images.length; index++)
        {
            if (images[index] != null)
            {
                images[index] = null;
            }
        }

        images = null;

        // Asks the VM to collect now, so the freed images' memory is available before the next
        // scene loads.
        System.gc();
    }

	///////////////////////////////////////////////////////////////////////////
	// Releases resources used in the scene.
	///////////////////////////////////////////////////////////////////////////
    public final void release()
    {
        releaseImages();
    }
}
