/*
 * Delivers one rotate instruction to a FaceCaptureProcessor's callback when run, so the call can
 * be posted as a Runnable. Mode 0 sends code 110 and mode 1 sends 111.
 */
package unnamed;

import app.face.capture.processor.FaceCaptureProcessor;

public final class RotateInstructionRunnable implements Runnable
{
    public final int mode;
    public final Object target;
    
    /**
     * The target must be a FaceCaptureProcessor, or run() throws ClassCastException.
     */
    public RotateInstructionRunnable(final int mode, final Object target) {
        this.mode = mode;
        this.target = target;
    }
    
    @Override
    public final void run() {
        // The mode chooses the code, and the target is cast only inside the matching case.
        switch (this.mode) {
            case 0: {
                ((FaceCaptureProcessor)this.target).callback.onRotateInstruction(110);
                break;
            }
            case 1:{
                ((FaceCaptureProcessor)this.target).callback.onRotateInstruction(111);
                break;
            }
            default:
                // Modes other than 0 and 1 throw a NullPointerException.
                throw null;
        }
    }
}
