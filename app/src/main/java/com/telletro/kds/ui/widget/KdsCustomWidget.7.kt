package com.telletro.kds.ui.widget
