package com.albenia.demoapp.helper;

import android.annotation.TargetApi;
import android.transition.ChangeBounds;
import android.transition.ChangeImageTransform;
import android.transition.ChangeTransform;
import android.transition.TransitionSet;

/**
 * Implementation of a {@link TransitionSet}
 * that animates bounds, image matrix and transform changes together.
 */
@TargetApi(21)
public class ImageTransitionSet extends TransitionSet
{
    /**
     * These transitions need API 21 or later, so create this only on such devices.
     */
    public ImageTransitionSet()
    {
        initTransitions();
    }

    private void initTransitions()
    {
        // All three animate at once rather than in sequence, so bounds, image matrix and transform
        // stay in step.
        setOrdering( ORDERING_TOGETHER );
        addTransition( new ChangeBounds() ).
        addTransition( new ChangeImageTransform() ).
        addTransition( new ChangeTransform() );
    }
}
