/*
 * Builds one attribute row of an order item inside a ConstraintLayout: a quantity text, a styled
 * name text and a right-hand status column. The class holds the layout scope, two constraint-set
 * holders and a channel, and its invoke composable resets the scope, declares the three children
 * with their constraints, then publishes a ConstraintSet that replays the scope's constraints. The
 * first publication fills both start and end holders, and later ones go through the channel. Most
 * inputs are State objects read during composition, so a change to any of them recomposes the row.
 */
package com.telletro.kds.ui.page.process

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.ConstraintSet
import androidx.constraintlayout.compose.Dimension
import androidx.constraintlayout.compose.State as ConstraintState
import com.telletro.kds.R
import com.telletro.kds.control.viewmodel.HomeOrderViewModel
import com.telletro.kds.control.viewmodel.HomeUiStateViewModel
import com.telletro.kds.control.viewmodel.entity.ItemHomeOrderContent
import com.telletro.kds.global.common.types.FontSizeTypeEnum
import com.telletro.kds.global.common.types.SpecialActionTypeEnum
import com.telletro.kds.ui.widget.AddTimeLabel
import com.telletro.kds.util.TimeUtils
import kotlinx.coroutines.channels.Channel

// Content of the ConstraintLayout for one attribute row: quantity, name text and a status column on the right
class ProcessOrderItemAttrContent(private val contentTracker: MutableState<Unit>, private val compositionSource: Ref<CompositionSource>, private val scope: ConstraintLayoutScope, private val channel: Channel<ConstraintSet>, private val start: MutableState<ConstraintSet?>, private val end: MutableState<ConstraintSet?>, private val attr: ItemHomeOrderContent.Attr, private val isExistPrinter: Boolean, private val fontSize: State<FontSizeTypeEnum>, private val countTextColorDelegate: State<Color>, private val textDecorationTypeDelegate: State<TextDecoration?>, private val isBothLanguage: State<Boolean>, private val textSpecialColorDelegate: State<Color>, private val homeUiStateViewModel: HomeUiStateViewModel, private val text1Delegate: State<String>, private val text2Delegate: State<String>, private val textColorDelegate: State<Color>, private val time: Long, private val vmHomeOrder: HomeOrderViewModel, private val isCutVegetablesDelegate: State<Boolean>, private val isRefundOrderDelegate: State<Boolean>, private val cutVegetablesCountFlagDelegate: State<Boolean>) {
   /**
    * Must be called within composition; each call rebuilds the whole row from the current state
    * values and schedules a new constraint set.
    */
   @Composable
   operator fun invoke() {
      // Writes contentTracker on every composition of this content, before any child is declared.
      contentTracker.value = Unit
      // The source is only set to Content while it is still Unknown, so a value already set
      // elsewhere is kept.
      if (this.compositionSource.value === CompositionSource.Unknown) {
         this.compositionSource.value = CompositionSource.Content
      }

      // Resetting the scope clears the refs and constraints recorded by the previous pass, so that
      // createRefs and constrainAs below start fresh.
      this.scope.reset()
      with(this.scope) {
         // The quantity sits at the parent's start, the name fills the space between the quantity
         // and the tag column, and the tag column sits at the parent's end.
         val (quantityRef, nameRef, tagRef) = createRefs()
         Text(
            attr.quantity.value,
            Modifier.constrainAs(quantityRef) {
               start.linkTo(parent.start)
               // Linking to the name's top, not the parent's, keeps the quantity level with the
               // name's first line.
               top.linkTo(nameRef.top)
            },
            style = TextStyle(
               color = countTextColorDelegate.value,
               fontSize = if (isExistPrinter) fontSize.value.size4 else fontSize.value.size1,
               fontWeight = FontWeight.Bold,
               textDecoration = textDecorationTypeDelegate.value
            )
         )
         // The name text is assembled in order: an optional uppercase action label in the special
         // colour, two spaces, the primary name, then an optional second-language name.
         val sb: AnnotatedString.Builder = AnnotatedString.Builder()
         // The condition tests originAttrType, while the label text comes from actionType.
         if (attr.originAttrType != SpecialActionTypeEnum.NONE) {
            // pushStyle returns an index, and pop with that index in finally closes the span even
            // if the string lookup throws.
            val actionStyleIndex: Int = sb.pushStyle(
               SpanStyle(
                  color = textSpecialColorDelegate.value,
                  fontSize = if (isExistPrinter) fontSize.value.size4 else fontSize.value.size1
               )
            )

            try {
               sb.append(homeUiStateViewModel.actionTypeResource.value.getString(attr.actionType.intValue).uppercase())
            } finally {
               sb.pop(actionStyleIndex)
            }

            // Two spaces separate the action label from the name; they fall outside the label's
            // span.
            sb.append("  ")
         }

         // The name uses size4 when a printer exists and size1 otherwise; the variable is reused
         // for the second-language span.
         var nameStyleIndex: Int = sb.pushStyle(SpanStyle(fontSize = if (isExistPrinter) fontSize.value.size4 else fontSize.value.size1))

         try {
            val primaryText: String
            // With both languages on, text1 is always primary even when empty; otherwise an empty
            // text1 falls back to text2, so text1 "" and text2 "Beef" shows "Beef".
            if (isBothLanguage.value) {
               primaryText = text1Delegate.value
            } else {
               // Fall back to the second language when the first one is empty
               primaryText =
                  if (text1Delegate.value.isEmpty()
                     ) text2Delegate.value
                     else text1Delegate.value
            }

            sb.append(primaryText)
         } finally {
            sb.pop(nameStyleIndex)
         }

         // The second language is added only when it is non-empty and differs from text1, so text1
         // "Tofu" and text2 "Tofu" shows "Tofu" once.
         if (isBothLanguage.value
            && text2Delegate.value.isNotEmpty()
            && text2Delegate.value != text1Delegate.value) {
            // Without a printer the second language uses size2 rather than size1; with a printer
            // both parts use size4.
            nameStyleIndex = sb.pushStyle(SpanStyle(fontSize = if (isExistPrinter) fontSize.value.size4 else fontSize.value.size2))

            try {
               sb.append(text2Delegate.value)
            } finally {
               sb.pop(nameStyleIndex)
            }
         }

         val nameText: AnnotatedString = sb.toAnnotatedString()
         Text(
            nameText,
            Modifier.constrainAs(nameRef) {
               start.linkTo(quantityRef.end)
               end.linkTo(tagRef.start)
               top.linkTo(parent.top)
               // fillToConstraints sizes the name to exactly the gap between the quantity and the
               // tag column, so a long name wraps instead of running under the tag.
               width = Dimension.fillToConstraints
            },
            style = TextStyle(
               color = textColorDelegate.value,
               fontWeight = FontWeight.Bold,
               textDecoration = textDecorationTypeDelegate.value
            )
         )
         Column(
            Modifier.constrainAs(tagRef) {
               end.linkTo(parent.end)
               top.linkTo(nameRef.top)
            },
            horizontalAlignment = Alignment.End
         ) {
            // The add-time label appears only when no printer exists and a positive time is set.
            if (!isExistPrinter && time > 0L) {
               AddTimeLabel(vmHomeOrder.isShowAddTime.value, TimeUtils.getUSTimeHM(time))
            }
            // Only the first true flag is shown, in the order cut done, refunded, processed count;
            // otherwise a spacer is shown.
            if (isCutVegetablesDelegate.value) {
               // Icons are 24dp while the add-time label is shown and 36dp otherwise; the -6dp
               // lift applies only when the label is shown without a printer.
               Image(
                  painterResource(R.drawable.confrim_cut_vegetables_icons),
                  "",
                  Modifier
                     .size(if (vmHomeOrder.isShowAddTime.value) 24.dp else 36.dp)
                     .offset(y = if (vmHomeOrder.isShowAddTime.value && !isExistPrinter) (-6).dp else 0.dp)
               )
            } else if (isRefundOrderDelegate.value) {
               Image(
                  painterResource(R.drawable.cancel_vegetables_icons),
                  "",
                  Modifier
                     .size(if (vmHomeOrder.isShowAddTime.value) 24.dp else 36.dp)
                     .offset(y = if (vmHomeOrder.isShowAddTime.value && !isExistPrinter) (-6).dp else 0.dp)
               )
            } else if (cutVegetablesCountFlagDelegate.value) {
               // Green badge showing processed over total, such as "2/3" for two of three
               // processed.
               Box(
                  Modifier
                     .height(if (vmHomeOrder.isShowAddTime.value) 24.dp else 36.dp)
                     .background(Color(0xFF1EBC25))
                     .padding(PaddingValues(horizontal = 4.dp)),
                  contentAlignment = Alignment.Center
               ) {
                  Text(
                     "${attr.processedQuality.value}/${attr.quantity.value}",
                     style = TextStyle(
                        color = Color.White,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.W500,
                        textAlign = TextAlign.Center,
                        lineHeight = 36.sp
                     )
                  )
               }
            } else {
               // The spacer is 36dp when the add-time label is hidden, 24dp when it is shown with
               // a printer, and 0dp when it is shown without one.
               Box(
                  Modifier.height(
                     if (!vmHomeOrder.isShowAddTime.value) 36.dp
                     else if (vmHomeOrder.isShowAddTime.value && isExistPrinter) 24.dp
                     else 0.dp
                  )
               )
            }
         }
      }

      // SideEffect runs only after this composition is applied, so the published set reflects the
      // scope as fully built in this pass.
      SideEffect {
         // Hand the constraints built in this pass to the layout
         val constraintSet = object : ConstraintSet {
            // Measurables are ignored; the constraints recorded in the scope are copied into the
            // layout state.
            override fun applyTo(state: ConstraintState, measurables: List<Measurable>) {
               scope.applyTo(state)
            }
         }
         // On the first publication both holders get the same set, so start and end match;
         // afterwards each new set is sent through the channel.
         if (start.value == null || end.value == null) {
            start.value = constraintSet
            end.value = constraintSet
         } else {
            // trySend does not suspend, which lets the call run inside the non-suspending
            // SideEffect block.
            channel.trySend(constraintSet)
         }
      }
   }
}
