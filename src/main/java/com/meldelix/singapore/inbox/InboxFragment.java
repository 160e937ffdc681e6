package com.meldelix.singapore.inbox;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.add.CustomLoading;
import com.meldelix.singapore.decoration.LinearVerticalSpacing;
import com.meldelix.singapore.utilities.ConsumerUrl;
import com.meldelix.singapore.utilities.NetworkChecker;
import com.meldelix.singapore.utilities.TypefaceUtility;
import com.meldelix.singapore.utilities.adapter.InboxAdapter;
import com.meldelix.singapore.utilities.object.Inbox;
import com.meldelix.singapore.utilities.task.InboxTask;

import java.util.ArrayList;
import java.util.List;

import ru.alexbykov.nopaginate.paginate.Paginate;
import ru.alexbykov.nopaginate.paginate.PaginateBuilder;

import timber.log.Timber;

/**
 * The consumer's inbox, loaded a page at a time as the list is scrolled. A tap opens the message;
 * after every loaded page the host hears the unread count the server reported.
 */
public class InboxFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeContainer;
    private TextView mTxtNoMessage;

    private final List<Inbox> inboxList = new ArrayList<>();
    private InboxAdapter adapter;
    private Paginate paginate;
    private int pageNo = 1;

    private InboxListener inboxListener;

    public static InboxFragment newInstance() {
        return new InboxFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that do not implement InboxListener get no unread count.
        if (context instanceof InboxListener) {
            inboxListener = (InboxListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inbox, container, false);

        mRecyclerView = view.findViewById(R.id.recyclerViewInbox);
        mSwipeContainer = view.findViewById(R.id.swipeContainerInbox);
        mTxtNoMessage = view.findViewById(R.id.txtNoMessage);
        TypefaceUtility.SetTypefaceOfView(mTxtNoMessage,
                Typeface.createFromAsset(getActivity().getAssets(), CommonUtil.SEMIBOLD_FONT));
        mTxtNoMessage.setVisibility(View.GONE);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new LinearVerticalSpacing(getActivity(), R.dimen.grid_spacing));
        adapter = new InboxAdapter(getActivity(), inboxList);
        mRecyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new InboxAdapter.ItemClickListener() {
            @Override
            public void onClick(Inbox inbox) {
                openMessage(inbox);
            }

            @Override
            public void onDeleteItemClick(Inbox inbox) {
                // The inbox rows offer no delete.
            }
        });

        // The paginator asks for the first page itself once the empty list is shown.
        paginate = new PaginateBuilder()
                .with(mRecyclerView)
                .setOnLoadMoreListener(() -> getInbox(pageNo))
                .setCustomLoadingItem(new CustomLoading())
                .build();

        mSwipeContainer.setOnRefreshListener(this::refreshInboxMsg);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A message read meanwhile (InboxDetailActivity) has lowered the shared count.
        if (inboxListener != null) {
            inboxListener.unreadMessageCount(CommonUtil.inboxCount);
        }
    }

    @Override
    public void onDestroyView() {
        paginate.unbind();
        paginate = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        inboxListener = null;
    }

    /**
     * Reloads the inbox from its first page. Before the list exists there is nothing to reload:
     * it loads its first page when it is made.
     */
    public void refreshInboxMsg() {
        if (paginate == null) {
            return;
        }
        pageNo = 1;
        inboxList.clear();
        adapter.notifyDataSetChanged();
        // Paging starts again, and the paginator asks for the first page of the emptied list.
        paginate.setNoMoreItems(false);
    }

    /**
     * Offline or on a failed page, paging stops until the list is refreshed.
     */
    private void getInbox(int page) {
        if (!NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            mSwipeContainer.setRefreshing(false);
            paginate.setNoMoreItems(true);
            return;
        }
        new InboxTask(CommonUtil.COUNTRY_INDEX, page, new InboxTask.InboxListener() {
            @Override
            public void onSuccess(List<Inbox> list) {
                // The list's view may be gone by the time the page arrives.
                if (paginate == null) {
                    return;
                }
                mSwipeContainer.setRefreshing(false);
                paginate.showLoading(false);
                if (list.size() > 0) {
                    adapter.addAll(list);
                    pageNo++;
                } else {
                    paginate.setNoMoreItems(true);
                }
                mTxtNoMessage.setVisibility(inboxList.isEmpty() ? View.VISIBLE : View.GONE);
                if (inboxListener != null) {
                    inboxListener.unreadMessageCount(CommonUtil.inboxCount);
                }
            }

            @Override
            public void onFailure(String message) {
                Timber.d("inbox: %s", message);
                if (paginate == null) {
                    return;
                }
                mSwipeContainer.setRefreshing(false);
                paginate.setNoMoreItems(true);
            }
        }).execute(ConsumerUrl.INBOXLIST_URL);
    }

    private void openMessage(Inbox inbox) {
        Intent intent = new Intent(getActivity(), InboxDetailActivity.class);
        intent.putExtra("messageid", inbox.getMessageId());
        intent.putExtra("merchantname", inbox.getMerchantName());
        intent.putExtra("countryindex", inbox.getCountryIndex());
        intent.putExtra("merchantid", inbox.getMerchantID());
        intent.putExtra("messageType", inbox.getMessageType());
        intent.putExtra("messageSubType", inbox.getMessageSubType());
        intent.putExtra("messageDate", inbox.getMessageSendDate());
        intent.putExtra("readStatus", inbox.getReadStatus());
        // The detail screen counts the message as read; the row shows it read from now on.
        inbox.setReadStatus(true);
        startActivity(intent);
    }

    /**
     * Implemented by the host to show the unread message count.
     */
    public interface InboxListener {
        void unreadMessageCount(int count);
    }
}
