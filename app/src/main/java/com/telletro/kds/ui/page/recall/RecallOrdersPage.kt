package com.telletro.kds.ui.page.recall

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.telletro.kds.R
import com.telletro.kds.control.viewmodel.HomeOrderViewModel
import com.telletro.kds.control.viewmodel.HomeUiStateViewModel
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrder
import com.telletro.kds.ui.state.LocalMainViewModel
import com.telletro.kds.ui.theme.AppDesign
import com.telletro.kds.ui.widget.DisconnectCard
import com.telletro.kds.ui.widget.NoDataUi
import com.telletro.kds.ui.widget.NoPrintTheme

@Composable
fun RecallOrdersPage(
    homeUiStateViewModel: HomeUiStateViewModel,
    homeOrderViewModel: HomeOrderViewModel,
    recallGridScroll: PagerState,
    goSetting: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val isReconnect by homeUiStateViewModel.isReconnect.collectAsState()
    val currentPrintTheme by homeUiStateViewModel.printTheme.collectAsState()

    // maxHeight here is measured inside the dp_10 padding, so the two-row height below is computed
    // from the padded area.
    BoxWithConstraints(
        modifier = modifier
            .fillMaxSize()
            .padding(AppDesign.dp_10)
    ) {
        // This scope is remembered once per composition and shared with every pager page.
        val coroutineScope = rememberCoroutineScope()
        // 每项高度：可用高度减去 dp_10 后的一半
        val pageModifierHeight =
            (maxHeight - AppDesign.dp_10) / 2 + 0.5.dp

        // The branches are checked in priority order: a reconnect shows the disconnect card even
        // without a print theme, and a missing theme hides the empty-list notice.
        when {
            isReconnect -> {
                DisconnectCard()
            }

            currentPrintTheme == null -> {
                // Without a print theme, the only action offered is going to settings.
                NoPrintTheme { goSetting() }
            }

            homeOrderViewModel.historyOrders.isEmpty() -> {
                NoDataUi(false)
            }

            else -> {
                VerticalPager(state = recallGridScroll) { page ->
                    recallOrdersPageContent(homeOrderViewModel, pageModifierHeight, homeUiStateViewModel, coroutineScope)
                }
            }
        }

    }

}

@Composable
fun OrderReadyTime(vmHomeUi: HomeUiStateViewModel, order: ItemHomeOrder) {
    val resources by LocalMainViewModel.current.resources
    // The State itself is kept and read through value in the style, so a font size change
    // recomposes the text.
    val fontSizeType = vmHomeUi.fontSizeType.collectAsState()

    Box(modifier = Modifier
        .fillMaxWidth()
        .wrapContentHeight()
        .background(color = Color(0xFF80CAFF))
        .padding(10.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The localized label and the ready time are joined by one space.
        Text(
            text = "${resources.getString(R.string.head_order_ready_time)} ${order.readyTime.value}",
            style = TextStyle(
                fontSize = fontSizeType.value.size3,
                fontWeight = FontWeight.Bold,
                color = Color.Black,
            ),
        )
    }
}
