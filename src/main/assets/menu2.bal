{"views": [
  {"name": "lblMenuTitulo", "type": "Label", "left": 20, "top": 100, "width": 280, "height": 50, "textSize": 18, "color": "#FF263238", "center": true},
  {"name": "lblMenuCerrar", "type": "Label", "left": 20, "top": 160, "width": 280, "height": 50, "textSize": 18, "color": "#FFC62828", "text": "CERRAR", "center": true}
]}
