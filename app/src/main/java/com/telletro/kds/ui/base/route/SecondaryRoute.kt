package com.telletro.kds.ui.base.route

/**
 * Second-level destinations held in RouteModel.secondaryRoute, which starts at Home.
 */
enum class SecondaryRoute {
    Home,
    Setting
}
