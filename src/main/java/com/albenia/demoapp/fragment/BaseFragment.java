package com.albenia.demoapp.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.albenia.demoapp.app.R;
import com.albenia.demoapp.callback.NavigationCallback;

/**
 * Common state of the pages: the host listener, list paging and the scroll behaviour that hides
 * the action bar while a list is scrolled down.
 */
public class BaseFragment extends Fragment implements View.OnClickListener
{
    /**
     * The host's page callbacks.
     */
    public interface BaseFragmentListener extends NavigationCallback
    {
        /**
         * Asks the host for the next page of the list shown on screen screenId.
         */
        void onLoadMore( int screenId, String nextPageUrl );
    }

    protected BaseFragmentListener baseListener;
    protected LinearLayoutManager layoutManager;
    protected LinearLayout progressLayout;
    protected boolean loading = false;
    protected String nextPageUrl;
    protected int screenId;

    /**
     * Scrolling down hides the action bar and the top shows it again; reaching the end asks for
     * the next page once, while one is given.
     */
    protected RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener()
    {
        @Override
        public void onScrolled( RecyclerView recyclerView, int dx, int dy )
        {
            if ( baseListener == null )
            {
                return;
            }
            if ( !recyclerView.canScrollVertically( -1 ) )
            {
                baseListener.showActionBar();
            }
            else if ( dy > 0 )
            {
                baseListener.hideActionBar();
            }
            if ( dy > 0 && !loading && nextPageUrl != null && layoutManager != null
                    && layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1 )
            {
                setLoading( true );
                baseListener.onLoadMore( screenId, nextPageUrl );
            }
        }
    };

    /**
     * A host that takes the page callbacks gets them until the page is detached.
     */
    @Override
    public void onAttach( Context context )
    {
        super.onAttach( context );
        if ( context instanceof BaseFragmentListener )
        {
            baseListener = ( BaseFragmentListener ) context;
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        baseListener = null;
    }

    @Override
    public void onClick( View v )
    {
    }

    public void setLoading( boolean loading )
    {
        this.loading = loading;
        if ( progressLayout != null )
        {
            progressLayout.setVisibility( loading ? View.VISIBLE : View.GONE );
        }
    }

    public boolean isViewReady()
    {
        return getView() != null;
    }

    /**
     * Marks the button of the chosen layout mode: 1 grid, 2 list.
     */
    public void updateLayoutModeViews( Context context, View view, int mode )
    {
        if ( view == null )
        {
            return;
        }
        view.findViewById( R.id.view_into_grid ).setSelected( mode == 1 );
        view.findViewById( R.id.view_into_list ).setSelected( mode == 2 );
    }
}
