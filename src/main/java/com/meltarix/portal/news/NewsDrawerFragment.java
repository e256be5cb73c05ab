/*
 * Provides the news navigation drawer: a toolbar with a settings button, a list of news categories
 * and an "about" footer row. onCreateView binds the views, and onActivityCreated, which runs
 * afterwards, fills the list. Tapping a category forwards its tag to the current main fragment
 * when that fragment is a NewsFragment, and the drawer then closes. onDestroyView releases the
 * view references.
 */
package com.meltarix.portal.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.meltarix.portal.android.lib.moduleintegrator.host.HostActivityApi;
import com.meltarix.portal.android.lib.moduleintegrator.module.NavigationDrawerFragmentApi;
import com.meltarix.portal.news.categories.NewsCategoriesListAdapter;
import com.meltarix.portal.news.categories.NewsCategoryProvider;
import com.meltarix.portal.news.preferences.NewsPreferenceActivity;
import com.meltarix.portal.ui.preferences.AboutActivity;

import de.web.mobile.android.mail.R;

public class NewsDrawerFragment extends Fragment implements NavigationDrawerFragmentApi {
    public static final String TAG = NewsDrawerFragment.class.getName();

    private ImageButton settingsButton;
    private ListView listView;
    private TextView toolbarLogoTextView;

    private ViewGroup aboutFooterView;

    /**
     * Attaches an empty arguments Bundle, so getArguments() is non-null for this fragment.
     */
    public static NewsDrawerFragment newInstance() {
        NewsDrawerFragment fragment = new NewsDrawerFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {

        // Passing false keeps the layout detached, because the fragment system adds the returned
        // view to the container itself.
        View fragmentView = inflater.inflate(R.layout.fragment_news_drawer, container, false);

        settingsButton = fragmentView.findViewById(R.id.toolbarSettingsImageButton);
        listView = fragmentView.findViewById(R.id.news_drawer_list);
        toolbarLogoTextView = fragmentView.findViewById(R.id.toolbarLogoTextView);
        aboutFooterView = fragmentView.findViewById(R.id.aboutFooterLayout);

        initNavigationDrawerToolbar();
        setupAboutView();

        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view fields lets the destroyed view hierarchy be collected while the
        // fragment instance stays alive.
        settingsButton = null;
        listView = null;
        toolbarLogoTextView = null;
        aboutFooterView = null;
    }

    private void initNavigationDrawerToolbar() {
        settingsButton.setOnClickListener(this::onSettingIconClicked);
        toolbarLogoTextView.setText(R.string.news_navigation_drawer_title);
    }

    /**
     * Relies on listView being set in onCreateView, which runs before this callback.
     */
    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final NewsCategoriesListAdapter newsMenuListAdapter = new NewsCategoriesListAdapter(requireActivity(), NewsCategoryProvider.getNewsCategories());

        listView.setAdapter(newsMenuListAdapter);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Casts the host, so the drawer only works inside an activity that implements
            // HostActivityApi. Any other host throws ClassCastException on the first tap.
            final HostActivityApi activity = (HostActivityApi) requireActivity();
            final Fragment fragment = activity.getCurrentMainFragment();
            if (fragment instanceof NewsFragment) {
                final NewsFragment newsFragment = (NewsFragment) fragment;
                // The category is read from the tapped row view's tag stored under category_tag,
                // not from the adapter position.
                final String tag = (String) view.getTag(R.id.category_tag);
                newsFragment.newsDrawerClickedForCategory(tag);
            }
            // The drawer closes on every tap, even when the main fragment is not a NewsFragment
            // and the tap is ignored.
            activity.closeDrawer();
        });
    }

    public void onSettingIconClicked(View v) {
        Intent intent = new Intent(getContext(), NewsPreferenceActivity.class);
        startActivity(intent);
    }

    /**
     * Reuses the folder-row layout ids for the footer, sets its icon and label, and hides the
     * count view that folder rows use.
     */
    private void setupAboutView() {
        aboutFooterView.setVisibility(View.VISIBLE);
        aboutFooterView.setOnClickListener(v -> startActivity(AboutActivity.getIntent(requireContext(), true)));
        ((ImageView) aboutFooterView.findViewById(R.id.navigationDrawerFolderImageView))
                .setImageResource(R.drawable.settings_ic_about_the_app);

        ((TextView) aboutFooterView.findViewById(R.id.navigationDrawerFolderNameTextView))
                .setText(R.string.about);
        aboutFooterView.findViewById(R.id.navigationDrawerCountTextView).setVisibility(View.GONE);
    }
}
