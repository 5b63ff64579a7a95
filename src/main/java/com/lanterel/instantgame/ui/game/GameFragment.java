package com.lanterel.instantgame.ui.game;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import basic.common.base.BaseDataFragment;
import basic.common.model.BaseBean;
import basic.common.util.GameUtil;
import basic.common.util.PixelUtil;
import basic.common.widget.view.Topbar;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanterel.instantgame.R;
import com.lanterel.instantgame.contact.game.GameContact;
import com.lanterel.instantgame.model.game.GamePageInfo;
import com.lanterel.instantgame.model.game.RecommendGame;
import com.lanterel.instantgame.model.manager.UserModel;
import com.lanterel.instantgame.presenter.game.GamePresenter;
import com.lanterel.instantgame.ui.game.adapter.GameListAdapter;
import com.lanterel.instantgame.ui.game.adapter.GridItemDecoration;

import java.util.List;

/**
 * 首页-游戏：推荐游戏、新游戏，下面是分页的游戏格子(滑到底加载下一页)；点游戏进入游戏页
 */
public class GameFragment extends BaseDataFragment implements GameContact.View {

    private static final int SPAN_COUNT = 3;

    private GameContact.Presenter presenter;
    private GameListAdapter recommendAdapter;
    private GameListAdapter newAdapter;
    private GameListAdapter gameAdapter;
    private NestedScrollView svGame;
    // 已加载到的页和总页数
    private int page;
    private int totalPage;
    private boolean loading;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_game, container, false);
        presenter = new GamePresenter(this);
        initView();
        initData();
        return rootView;
    }

    private void initView() {
        Topbar topbar = rootView.findViewById(R.id.topbar);
        topbar.showConfig(false, false, false);
        topbar.setTitle(getString(R.string.game_title));

        BaseQuickAdapter.OnItemClickListener openGame = new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                GameUtil.toWebView(getActivity(), (RecommendGame) adapter.getItem(position));
            }
        };

        RecyclerView rvRecommend = rootView.findViewById(R.id.rv_recommend);
        rvRecommend.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recommendAdapter = new GameListAdapter(R.layout.item_game_row, null);
        recommendAdapter.setOnItemClickListener(openGame);
        recommendAdapter.bindToRecyclerView(rvRecommend);

        RecyclerView rvNew = rootView.findViewById(R.id.rv_new);
        rvNew.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        newAdapter = new GameListAdapter(R.layout.item_game_row, null);
        newAdapter.setOnItemClickListener(openGame);
        newAdapter.bindToRecyclerView(rvNew);

        RecyclerView rvGame = rootView.findViewById(R.id.rv_game);
        rvGame.setLayoutManager(new GridLayoutManager(getActivity(), SPAN_COUNT));
        rvGame.addItemDecoration(new GridItemDecoration(SPAN_COUNT, PixelUtil.dp2px(getActivity(), 10)));
        gameAdapter = new GameListAdapter(R.layout.item_game_grid, null);
        gameAdapter.setOnItemClickListener(openGame);
        gameAdapter.bindToRecyclerView(rvGame);
        // 滑到底时加载下一页
        svGame = rootView.findViewById(R.id.sv_game);
        svGame.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (!v.canScrollVertically(1)) {
                    loadPage(page + 1);
                }
            }
        });
    }

    private void initData() {
        presenter.getRecommend();
        presenter.getNewGame();
        // 全部游戏的第一页存为随机游戏的缓存(GameUtil.getRandomGame)
        presenter.getGameList(1);
        loadPage(1);
    }

    private void loadPage(int toPage) {
        if (loading || (toPage > 1 && toPage > totalPage)) {
            return;
        }
        loading = true;
        presenter.getMoreFun(toPage);
    }

    @Override
    public void getRecommendResult(BaseBean<List<RecommendGame>> result) {
        if (result.getCode() == 200 && result.getMsg() != null) {
            recommendAdapter.setNewData(result.getMsg());
        }
    }

    @Override
    public void getGameListResult(BaseBean<GamePageInfo> result) {
        if (result.getCode() == 200 && result.getMsg() != null && result.getMsg().getList() != null) {
            UserModel.setGameData(result.getMsg().getList());
        }
    }

    @Override
    public void getNewGameResult(BaseBean<List<RecommendGame>> result) {
        if (result.getCode() == 200 && result.getMsg() != null) {
            newAdapter.setNewData(result.getMsg());
        }
    }

    @Override
    public void getMoreFunResult(BaseBean<GamePageInfo> result) {
        loading = false;
        GamePageInfo info = result.getMsg();
        if (result.getCode() != 200 || info == null || info.getList() == null) {
            return;
        }
        page = info.getPage();
        totalPage = info.getTotalPage();
        if (page <= 1) {
            gameAdapter.setNewData(info.getList());
        } else {
            gameAdapter.addData(info.getList());
        }
        // 不满一屏滑不动时，接着加载下一页
        svGame.post(new Runnable() {
            @Override
            public void run() {
                if (!svGame.canScrollVertically(1)) {
                    loadPage(page + 1);
                }
            }
        });
    }

    @Override
    public void onError() {
        loading = false;
    }

    @Override
    protected String getCustomTitle() {
        return "首页-游戏";
    }
}
